/*
 * Toggles a row between collapsed and expanded. The bean's isExpanded flag picks the branch, which
 * hides or shows the bottom layout and swaps the arrow icon, then flips the flag so the next click
 * reverses it.
 */
package com.galnoza.cloud.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice
import com.galnoza.framework.common.AppUtil

class ExpandArrowClickListener(private val adapter: ChangePriceAdapter,private val bean: GoodsPrice,private val layoutBottom: View,private val imArrow: ImageView) : View.OnClickListener {

    override fun onClick(v: View?) {

        if (bean.isExpanded) {
            layoutBottom.visibility = View.GONE
            imArrow.setImageResource(R.mipmap.ic_arrow_shouqi)
            bean.isExpanded = false
        } else {
            layoutBottom.visibility = View.VISIBLE
            imArrow.setImageResource(R.mipmap.ic_arrow_zhankai)
            bean.isExpanded = true
        }

        // Runs after either branch; the cast requires the adapter context to be an Activity or
        // null.
        AppUtil.hideKeyboard(adapter.context as Activity?)
    }
}
