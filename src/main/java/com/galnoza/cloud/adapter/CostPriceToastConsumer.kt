/*
 * Shows a long toast warning that the changed price undercuts costPrice, ignoring the emitted
 * string.
 */
package com.galnoza.cloud.adapter

import com.galnoza.cloud.utils.ToastUtils

import io.reactivex.functions.Consumer

class CostPriceToastConsumer(private val costPrice: Double) : Consumer<String> {
    override fun accept(t: String) {
        ToastUtils.showLongToastDel("该商品的成本价为$costPrice，改价后将低于成本价销售")
    }
}
