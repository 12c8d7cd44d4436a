/*
 * Lists the stall names of a ShopListBean's merchant entries, marks each entry's selected state on
 * its name, and passes the tapped ShopInfo to the callback set through setOnItemOnclick.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R
import com.galnoza.cloud.net.ShopInfo
import com.galnoza.cloud.net.ShopListBean

class ShopListAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private val dataList: ShopListBean
) :
    BaseAdapter(context, layoutHelper, R.layout.layout_shop_item, dataList.merchantDTOList.size, 1) {

    override fun getItemCount(): Int = dataList.merchantDTOList.size

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    private var itemOnclick: ((ShopInfo) -> Unit)? = null

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val textView = holder.itemView.findViewById<TextView>(R.id.tv_shop_name)
        val info = dataList.merchantDTOList[position]
        textView.text = info.stall
        // Selected rows get the TextView's selected state and white text, and other rows use the
        // dark color.
        textView.isSelected = info.isSelected
        textView.setTextColor(Color.parseColor(if (info.isSelected) "#FFFFFF" else "#232B3D"))
        // The adapter only reports the tap, so any change to isSelected, and any rebinding that
        // shows it, must come from the callback's owner.
        holder.itemView.setOnClickListener {
            itemOnclick?.invoke(info)
        }
    }


    fun setOnItemOnclick(onClick: (ShopInfo) -> Unit) {
        this.itemOnclick = onClick
    }

}
