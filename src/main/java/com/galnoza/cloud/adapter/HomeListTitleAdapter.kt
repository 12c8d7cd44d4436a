/*
 * Puts one fixed title string into a single item_home_title row; the count is always 1 and the
 * view type is always 4, matching the constructor arguments.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R

class HomeListTitleAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private val data: String
) : BaseAdapter(context, layoutHelper, R.layout.item_home_title, 1, 4) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.findViewById<View>(R.id.title_tv).apply {
            // Smart-casts the found view so that text below sets the TextView's text.
            this as TextView
            text = data
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 4;
    }

    override fun getItemCount(): Int {
        return 1
    }
}
