/*
 * Holds one merchant's nullable code, stall and name; bdOrgInfoId and isSelected stay mutable.
 */
package com.galnoza.cloud.net

data class ShopInfo(
    val code: String?,
    val stall: String?,
    val name: String?,
    var bdOrgInfoId: String?,
    var isSelected: Boolean = false
)
