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
            // Parsing throws on empty or non-numeric text. d0 is the fallback if the field is left
            // empty.
            adapter.d0 = ed3.text.toString().toDouble()
            // For example, ed3 8.0 and price 10.0 give d1 -2.0.
            adapter.d1 = adapter.d0 - price.text.toString().toDouble()

            // Reads indexes 0, 1, 3 and 4 and skips 2, so at least five entries are needed.
            adapter.d2 =
                adapter.d0 - bean.preferentialList[0].preferentialPrice

            adapter.d3 =
                adapter.d0 - bean.preferentialList[1].preferentialPrice

            adapter.d4 =
                adapter.d0 - bean.preferentialList[3].preferentialPrice
            adapter.d5 =
                adapter.d0 - bean.preferentialList[4].preferentialPrice
            tv3.setTextColor(adapter.context.resources.getColor(R.color.color_0F6BFF))
        } else {
            tv3.setTextColor(adapter.context.resources.getColor(R.color.color_232B3D))
            // Empty on blur restores d0, so ed3Change only ever sees non-empty text.
            if (TextUtils.isEmpty(ed3.text.toString()))
                ed3.setText("${adapter.d0}")
            else
                adapter.ed3Change(position, price, ed1, ed2, ed3, ed4, ed5)
        }
    }
}
