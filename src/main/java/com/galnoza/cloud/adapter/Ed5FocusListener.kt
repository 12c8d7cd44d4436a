/*
 * Tracks editing of the ed5 price field in a ChangePriceAdapter row. On focus it parses ed5 into
 * the adapter's defaultPrice and records its offsets from price and from preferential prices 0 to
 * 3 in levelPrice1 to levelPrice5. It then highlights tv5. On blur it restores the normal color
 * and either refills an empty field or passes all six fields to ed5Change. The adapter holds these
 * values for every field, so each focus gain replaces the previous ones.
 */
package com.galnoza.cloud.adapter

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice

/**
 * ed5 的焦点监听：获得焦点时记录当前值及与其他价格的差值，失去焦点时为空则还原，否则提交修改
 */
class Ed5FocusListener(
    private val adapter: ChangePriceAdapter,
    private val ed5: EditText,
    private val price: EditText,
    private val bean: GoodsPrice,
    private val tv5: TextView,
    private val position: Int,
    private val ed1: EditText,
    private val ed2: EditText,
    private val ed3: EditText,
    private val ed4: EditText
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Parsing fails on empty or non-numeric text. defaultPrice is what a cleared field reverts to.
            adapter.defaultPrice = ed5.text.toString().toDouble()
            // For example, ed5 6.0 and price 10.0 give levelPrice1 -4.0.
            adapter.levelPrice1 = adapter.defaultPrice - price.text.toString().toDouble()

            // Only indices 0 to 3 are read here, so four entries suffice for this listener; for
            // example, ed5 6.0 and preferentialList[0] 8.0 give -2.0.
            adapter.levelPrice2 =
                adapter.defaultPrice - bean.preferentialList[0].preferentialPrice

            adapter.levelPrice3 =
                adapter.defaultPrice - bean.preferentialList[1].preferentialPrice

            adapter.levelPrice4 =
                adapter.defaultPrice - bean.preferentialList[2].preferentialPrice

            adapter.levelPrice5 =
                adapter.defaultPrice - bean.preferentialList[3].preferentialPrice

            tv5.setTextColor(adapter.context.resources.getColor(R.color.color_0F6BFF))
        } else {
            tv5.setTextColor(adapter.context.resources.getColor(R.color.color_232B3D))
            // A blank field on blur gets defaultPrice back, and ed5Change is not called.
            if (TextUtils.isEmpty(ed5.text.toString()))
                ed5.setText("${adapter.defaultPrice}")
            else
                adapter.ed5Change(position, price, ed1, ed2, ed3, ed4, ed5)
        }
    }
}
