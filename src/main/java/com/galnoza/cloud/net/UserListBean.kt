/*
 * Holds one page of user items along with paging state: page number and size, row range, totals,
 * navigation pages, and whether neighbouring pages exist.
 */
package com.galnoza.cloud.net

data class UserListBean (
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
  val list: List<UserItemBean>
)
