/*
 * Watches focus on a row's default price field. Gaining focus snapshots the price and five derived
 * level prices into shared adapter fields. Losing focus either restores an emptied field from that
 * snapshot or commits the value through priceChange, the same path as the Done action.
 */
package com.galnoza.cloud.adapter

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.galnoza.cloud.net.GoodsPrice

/**
 * 输入控件焦点监听器
 */
class PriceFocusChangeListener(private val adapter: ChangePriceAdapter,private val price: EditText,private val bean: GoodsPrice,private val position: Int,private val ed1: EditText,private val ed2: EditText,private val ed3: EditText,private val ed4: EditText,private val ed5: EditText) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (hasFocus) {
            //获取焦点，记录默认值和各等级对应的价格
            adapter.defaultPrice = price.text.toString().toDouble()
            // Each level price is the price minus that level's preferentialPrice, so 20.0 minus
            // 1.5 gives 18.5. This needs text that parses as a double and at least five
            // preferentialList entries.
            adapter.levelPrice1 = price.text.toString().toDouble() - bean.preferentialList[0].preferentialPrice
            adapter.levelPrice2 = price.text.toString().toDouble() - bean.preferentialList[1].preferentialPrice
            adapter.levelPrice3 = price.text.toString().toDouble() - bean.preferentialList[2].preferentialPrice
            adapter.levelPrice4 = price.text.toString().toDouble() - bean.preferentialList[3].preferentialPrice
            adapter.levelPrice5 = price.text.toString().toDouble() - bean.preferentialList[4].preferentialPrice
        } else {
            // An emptied field is restored to the defaultPrice saved when focus was gained.
            if (TextUtils.isEmpty(price.text.toString())) {
                // The Double is written through a string template, so a saved 20 shows as "20.0".
                price.setText("${adapter.defaultPrice}")
            } else {
                // Non-empty text on focus loss goes through priceChange with all six fields.
                adapter.priceChange(position, price, ed1, ed2, ed3, ed4, ed5)
            }
        }

    }
}
