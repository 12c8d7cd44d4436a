/*
 * Holds one goods record as a value; the data class derives equality, hashing, copy and toString
 * from all twenty-three fields.
 */
package com.galnoza.cloud.net

/**
 * Most text fields and unitRatio accept null, but availableStock, price, nonStandard, isAlbum and
 * isThumbnail cannot, so every construction must supply them.
 */
data class GoodsBean(
    val standard: String?,
    val mainUnit: String?,
    val brandName: String?,
    val specDesc: String?,
    val spuName: String?,
    val spuId: String?,
    val code: String?,
    val availableStock: Int,
    val available: String?,
    val goodsStandardName: String?,
    val auxiliaryUnit: String?,
    val salesPromotionTitle: String?,
    val isDeleted: String?,
    val memoryHelpCode: String?,
    val price: Int,
    val nonStandard: Int,
    val id: String?,
    val orderUnit: String?,
    val goodsName: String?,
    val unitRatio: Float?,
    val skuSaleContext: String?,
    val isAlbum: String,
    val isThumbnail: String
)
