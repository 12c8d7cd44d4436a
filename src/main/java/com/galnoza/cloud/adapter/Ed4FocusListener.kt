package com.galnoza.cloud.adapter

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice

/**
 * ed4 的焦点监听：获得焦点时记录当前值及与其他价格的差值，失去焦点时为空则还原，否则提交修改
 */
class Ed4FocusListener(
    private val adapter: ChangePriceAdapter,
    private val ed4: EditText,
    private val price: EditText,
    private val bean: GoodsPrice,
    private val tv4: TextView,
    private val position: Int,
    private val ed1: EditText,
    private val ed2: EditText,
    private val ed3: EditText,
    private val ed5: EditText
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Throws on empty or non-numeric text. defaultPrice is kept so a cleared field can be refilled
            // on blur.
            adapter.defaultPrice = ed4.text.toString().toDouble()
            // For example, ed4 7.5 and price 10.0 give levelPrice1 -2.5.
            adapter.levelPrice1 = adapter.defaultPrice - price.text.toString().toDouble()

            // Reads indexes 0, 1, 2 and 4 and skips 3, so at least five entries are needed.
            adapter.levelPrice2 =
                adapter.defaultPrice - bean.preferentialList[0].preferentialPrice

            adapter.levelPrice3 =
                adapter.defaultPrice - bean.preferentialList[1].preferentialPrice

            adapter.levelPrice4 =
                adapter.defaultPrice - bean.preferentialList[2].preferentialPrice
            adapter.levelPrice5 =
                adapter.defaultPrice - bean.preferentialList[4].preferentialPrice
            tv4.setTextColor(adapter.context.resources.getColor(R.color.color_0F6BFF))
        } else {
            tv4.setTextColor(adapter.context.resources.getColor(R.color.color_232B3D))
            // An empty field is refilled with defaultPrice, and ed4Change is skipped.
            if (TextUtils.isEmpty(ed4.text.toString()))
                ed4.setText("${adapter.defaultPrice}")
            else
                adapter.ed4Change(position, price, ed1, ed2, ed3, ed4, ed5)

        }
    }
}
