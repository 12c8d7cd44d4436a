/*
 * Handles any editor action on a row's default price field by passing the position and all six
 * fields to the adapter's priceChange. Returning true consumes the action.
 */
package com.galnoza.cloud.adapter

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

/**
 * 默认价格 输入完成按钮时触发
 */
class PriceEditorActionListener(private val adapter: ChangePriceAdapter, private val position: Int, private val price: EditText,private val ed1: EditText, private val ed2: EditText, private val ed3: EditText, private val ed4: EditText, private val ed5: EditText) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        adapter.priceChange(position, price, ed1, ed2, ed3, ed4, ed5)
        return true
    }
}
