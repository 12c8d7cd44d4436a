/*
 * Shows a single header row whose text is the string given at construction.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R

class ShopTitleAdapter(val context: Context, layoutHelper: LayoutHelper, private val data: String) :
    BaseAdapter(context, layoutHelper, R.layout.layout_shop_title, 1, 2) {

    /**
     * The count is always 1, matching the count passed to BaseAdapter, and view type 2 is the
     * value passed as its last argument.
     */
    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int {
        return 2
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val textView = holder.itemView.findViewById<TextView>(R.id.tv_shop_title)
        textView.text = data

    }


}
