package com.galnoza.cloud.adapter

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice

/**
 * ed1 的焦点监听：获得焦点时记录当前值及与其他价格的差值，失去焦点时为空则还原，否则提交修改
 */
class Ed1FocusListener(
    private val adapter: ChangePriceAdapter,
    private val ed1: EditText,
    private val price: EditText,
    private val bean: GoodsPrice,
    private val tv1: TextView,
    private val position: Int,
    private val ed2: EditText,
    private val ed3: EditText,
    private val ed4: EditText,
    private val ed5: EditText
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Throws NumberFormatException if this field or price is empty or not numeric on
            // focus. defaultPrice is kept so an emptied field can be restored on blur.
            adapter.defaultPrice = ed1.text.toString().toDouble()
            // Offset from the base price. For example, ed1 12.5 and price 10.0 give levelPrice1 2.5.
            adapter.levelPrice1 = adapter.defaultPrice - price.text.toString().toDouble()

            // Reads indexes 1 to 4 and skips 0, so preferentialList needs at least five entries.
            adapter.levelPrice2 =
                adapter.defaultPrice - bean.preferentialList[1].preferentialPrice

            adapter.levelPrice3 =
                adapter.defaultPrice - bean.preferentialList[2].preferentialPrice

            adapter.levelPrice4 =
                adapter.defaultPrice - bean.preferentialList[3].preferentialPrice

            adapter.levelPrice5 =
                adapter.defaultPrice - bean.preferentialList[4].preferentialPrice
            tv1.setTextColor(adapter.context.resources.getColor(R.color.color_0F6BFF))
        } else {
            tv1.setTextColor(adapter.context.resources.getColor(R.color.color_232B3D))
            // An empty field on blur gets defaultPrice back, and ed1Change is not called.
            if (TextUtils.isEmpty(ed1.text.toString()))
                ed1.setText("${adapter.defaultPrice}")
            else
                adapter.ed1Change(position, price, ed1, ed2, ed3, ed4, ed5)

        }
    }
}
