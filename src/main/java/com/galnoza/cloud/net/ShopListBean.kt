/*
 * Groups merchant entries under one nullable organisation id and name; the entry list itself is
 * non-null.
 */
package com.galnoza.cloud.net

data class ShopListBean(
    val orgid: String?,
    val orgname: String?,
    val merchantDTOList: ArrayList<ShopInfo>
)
