/*
 * Lists price labels in item_price_select rows and colors the row at activePos, which starts at 0,
 * apart from the rest. A tap only reports its position; the highlight moves when the caller calls
 * setActivePos and rows are bound again.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R

class PriceItemAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private var data: List<String>
) : BaseAdapter(context, layoutHelper, R.layout.item_price_select, data.size, 8) {

    private var addItemOnclick: ((Int) -> Unit)? = null
    private var activePos: Int = 0

    /**
     * Swaps in the new list and refreshes every row; activePos is kept, so if it is past the new
     * end no row is highlighted.
     */
    fun setData(list: List<String>) {
        this.data = listOf()
        this.data = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val name = holder.itemView.findViewById<TextView>(R.id.name)
        name.text = data[position]
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                if (addItemOnclick != null) {
                    addItemOnclick!!.invoke(position)
                }
            }

        })

        // Both colors are set on each bind because recycled rows keep their old color.
        if (position == activePos){
            name.setTextColor(context.resources.getColor(R.color.color_0F6BFF))
        }else{
            name.setTextColor(context.resources.getColor(R.color.color_232B3D))
        }

    }

    override fun getItemViewType(position: Int): Int {
        return 8;
    }

    /**
     * Only stores the index; visible rows change color after their next bind.
     */
    fun setActivePos(pos: Int){
        this.activePos = pos
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // 设置条目点击事件
    fun setAddOnItemOnclick(onClick: (Int) -> Unit) {
        this.addItemOnclick = onClick
    }

}
