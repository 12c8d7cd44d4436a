/*
 * Models one page of goods from getGoodsList or getSearchData. It holds paging counters and first,
 * last, next and previous flags beside that page's GoodsBean items.
 */
package com.galnoza.cloud.net

data class BaseListBean(
    val endRow: Int,
    val hasNextPage: Boolean,
    val hasPreviousPage: Boolean,
    val isFirstPage: Boolean,
    val isLastPage: Boolean,
    val navigateFirstPage: Int,
    val navigateLastPage: Int,
    val navigatePages: Int,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: Int,
    val prePage: Int,
    val size: Int,
    val startRow: Int,
    val total: Int,
    val list: List<GoodsBean>,
)
