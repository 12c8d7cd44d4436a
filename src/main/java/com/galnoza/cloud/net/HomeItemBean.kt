/*
 * Immutable holder of one section's figures, all nullable; every figure except orderUnitPrice has
 * a paired URL string, and orderNum is typed as String.
 */
package com.galnoza.cloud.net

data class HomeItemBean(
    val customerNewNum: Int?,
    val customerNewNumUrl: String?,
    val customerUnitPrice: Float?,
    val customerUnitPriceUrl: String?,
    val orderNum: String?,
    val orderNumUrl: String?,
    val orderUnitPrice: Float?,
    val profit: Float?,
    val profitUrl: String?,
    val profitRate: Float?,
    val profitRateText: String?,
    val profitRateUrl: String?,
    val saleAmount: Float?,
    val saleAmountUrl: String?,

    )
