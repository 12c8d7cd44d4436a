package com.galnoza.cloud.adapter

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice

/**
 * ed3 的焦点监听：获得焦点时记录当前值及与其他价格的差值，失去焦点时为空则还原，否则提交修改
 */
class Ed3FocusListener(
    private val adapter: ChangePriceAdapter,
    private val ed3: EditText,
    private val price: EditText,
    private val bean: GoodsPrice,
    private val tv3: TextView,
    private val position: Int,
    private val ed1: EditText,
    private val ed2: EditText,
    private val ed4: EditText,
    private val ed5: EditText
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Parsing throws on empty or non-numeric text. defaultPrice is the fallback if the field is left
            // empty.
            adapter.defaultPrice = ed3.text.toString().toDouble()
            // For example, ed3 8.0 and price 10.0 give levelPrice1 -2.0.
            adapter.levelPrice1 = adapter.defaultPrice - price.text.toString().toDouble()

            // Reads indexes 0, 1, 3 and 4 and skips 2, so at least five entries are needed.
            adapter.levelPrice2 =
                adapter.defaultPrice - bean.preferentialList[0].preferentialPrice

            adapter.levelPrice3 =
                adapter.defaultPrice - bean.preferentialList[1].preferentialPrice

            adapter.levelPrice4 =
                adapter.defaultPrice - bean.preferentialList[3].preferentialPrice
            adapter.levelPrice5 =
                adapter.defaultPrice - bean.preferentialList[4].preferentialPrice
            tv3.setTextColor(adapter.context.resources.getColor(R.color.color_0F6BFF))
        } else {
            tv3.setTextColor(adapter.context.resources.getColor(R.color.color_232B3D))
            // Empty on blur restores defaultPrice, so ed3Change only ever sees non-empty text.
            if (TextUtils.isEmpty(ed3.text.toString()))
                ed3.setText("${adapter.defaultPrice}")
            else
                adapter.ed3Change(position, price, ed1, ed2, ed3, ed4, ed5)
        }
    }
}
