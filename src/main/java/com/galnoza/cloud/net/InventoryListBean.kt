/*
 * Carries one page of inventory results: read-only paging counters and flags plus that page's
 * SearchPriceItem entries.
 */
package com.galnoza.cloud.net

/**
 * Data class equality and copy cover every field, the list included.
 */
data class InventoryListBean(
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
    val list: List<SearchPriceItem>
)
