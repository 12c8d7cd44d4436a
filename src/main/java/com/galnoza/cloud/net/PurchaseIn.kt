/*
 * Pairs a double cost price with an integer creation time.
 */
package com.galnoza.cloud.net

data class PurchaseIn(
    val costPrice: Double,
    val createTime: Int
)
