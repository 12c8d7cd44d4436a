/*
 * Holds one search result entry as an immutable record of SKU, inventory, brand, unit and tenant
 * values, with no logic of its own.
 */
package com.galnoza.cloud.net

/**
 * Every property is non-null and has no default, so each must be given at construction; being a
 * data class, equals, hashCode, toString and copy use all of them.
 */
data class SearchPriceItem(
    val auxiliaryUnitName: String,
    val available: Int,
    val brandId: String,
    val brandName: String,
    val goodsStandardName: String,
    val inventory: String,
    val inventoryBrandName: String,
    val inventoryCode: String,
    val inventoryHsl: String,
    val inventoryMaxPackUnitName: String,
    val inventoryName: String,
    val inventorySpec: String,
    val inventoryStordocName: String,
    val mainUnitName: String,
    val mappedCount: String,
    val nonStandard: Int,
    val skuCode: String,
    val skuId: String,
    val skuList: List<String>,
    val skuName: String,
    val skuSalesPromotionTitle: String,
    val skuSpecDesc: String,
    val spuCode: String,
    val spuId: String,
    val statisticalRatio: Int,
    val statisticalUnit: String,
    val storageProperty: Int,
    val storeId: String,
    val tenantId: String,
    val tenantName: String,
    val unitRatio: Int
)
