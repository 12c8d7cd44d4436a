/*
 * Works like ExpandArrowClickListener: the current isExpanded value chooses whether layoutBottom
 * becomes GONE or VISIBLE and which arrow icon shows, and the flag is then inverted.
 */
package com.galnoza.cloud.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice
import com.galnoza.framework.common.AppUtil

class ExpandArrowClickListener2(private val adapter: ChangePriceAdapter,private val bean: GoodsPrice,private val layoutBottom: View,private val imArrow: ImageView) : View.OnClickListener {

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

        // The keyboard is hidden on every click; a non-Activity context would make this cast
        // throw.
        AppUtil.hideKeyboard(adapter.context as Activity?)
    }
}
