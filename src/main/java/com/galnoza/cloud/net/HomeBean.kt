/*
 * Value holder for the home screen's figures: three HomeItemBean sections, plus unsalable counts
 * and weights, each with its own URL string.
 */
package com.galnoza.cloud.net

import java.util.ArrayList

/**
 * Only unsalableConfigList is non-null; every other property may be null.
 */
data class HomeBean(
    val todaySaleHomeTopModel: HomeItemBean?,//今日销数据
    val todayPostHomeTopModel: HomeItemBean?,//今日投点
    val monthPostHomeTopModel: HomeItemBean?,//本月投点
    val unsalableAlreadyNum: Float?,//已滞销品种
    val unsalableAlreadyWeight: Float?,//已滞销重量
    val unsalableSoonNum: Float?,//即将滞销品种
    val unsalableSoonWeight: Float?,//即将滞销重量
    val unsalableAlreadyNumUrl: String?,//已滞销品种Url
    val unsalableAlreadyWeightUrl: String?,//已滞销重量Url
    val unsalableSoonNumUrl: String?,//即将滞销品种Url
    val unsalableSoonWeightUrl: String?,//即将滞销重量Url
    val unsalableConfigList: ArrayList<AiHomeItem>,
)
