/*
 * Holds string ids and integer flags; only the two price fields can be reassigned after
 * construction.
 */
package com.galnoza.cloud.net

data class Preferential(
    val deleted: Int,
    val id: String,
    val preferential: Int,
    var preferentialPrice: Double,
   var  preferentialPriceNew:String,
    val preferentialType: Int,
    val status: Int,
    val tenantGoodsId: String,
    val tenantId: String,
    val userLevelId: String
)
