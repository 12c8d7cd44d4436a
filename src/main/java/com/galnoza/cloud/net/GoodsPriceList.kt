/*
 * Wraps one page of GoodsPrice entries and its paging state.
 */
package com.galnoza.cloud.net

data class GoodsPriceList(
    val hasNextPage: Boolean,
    val pageSize: Int,
    val list: ArrayList<GoodsPrice>
)
