/*
 * Tracks editing of the ed2 price field in a ChangePriceAdapter row. On focus it parses ed2, saves
 * it as the adapter's defaultPrice and stores its offsets from price and from preferential prices
 * 0, 2, 3 and 4 in levelPrice1 to levelPrice5. It then highlights tv2. On blur it resets tv2's
 * color and either refills an empty field or passes all six fields to ed2Change. These values live
 * on the shared adapter, so any field's focus gain overwrites them.
 */
package com.galnoza.cloud.adapter

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice

/**
 * ed2 的焦点监听：获得焦点时记录当前值及与其他价格的差值，失去焦点时为空则还原，否则提交修改
 */
class Ed2FocusListener(
    private val adapter: ChangePriceAdapter,
    private val ed2: EditText,
    private val price: EditText,
    private val bean: GoodsPrice,
    private val tv2: TextView,
    private val position: Int,
    private val ed1: EditText,
    private val ed3: EditText,
    private val ed4: EditText,
    private val ed5: EditText
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Fails on empty or non-numeric text. defaultPrice is the value restored if the field is
            // cleared.
            adapter.defaultPrice = ed2.text.toString().toDouble()
            // For example, ed2 9.0 and price 10.0 give levelPrice1 -1.0.
            adapter.levelPrice1 = adapter.defaultPrice - price.text.toString().toDouble()

            // Index 1 is skipped, yet index 4 must exist, so the list needs at least five entries;
            // for example, ed2 9.0 and preferentialList[0] 11.0 give -2.0.
            adapter.levelPrice2 =
                adapter.defaultPrice - bean.preferentialList[0].preferentialPrice

            adapter.levelPrice3 =
                adapter.defaultPrice - bean.preferentialList[2].preferentialPrice

            adapter.levelPrice4 =
                adapter.defaultPrice - bean.preferentialList[3].preferentialPrice
            adapter.levelPrice5 =
                adapter.defaultPrice - bean.preferentialList[4].preferentialPrice
            tv2.setTextColor(adapter.context.resources.getColor(R.color.color_0F6BFF))
        } else {
            tv2.setTextColor(adapter.context.resources.getColor(R.color.color_232B3D))
            // Clearing the field reverts it to defaultPrice instead of submitting through ed2Change.
            if (TextUtils.isEmpty(ed2.text.toString()))
                ed2.setText("${adapter.defaultPrice}")
            else
                adapter.ed2Change(position, price, ed1, ed2, ed3, ed4, ed5)
        }
    }
}
