/*
 * Fills each item_home_ai row with an AiHomeItem's num and msg text and passes a tapped item to
 * the callback from setOnItemOnclick. The list is kept by reference, so the count follows its
 * current size, and view type 3 matches the constructor argument.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R
import com.galnoza.cloud.net.AiHomeItem

class HomeAiListAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private val data: ArrayList<AiHomeItem>
) : BaseAdapter(context, layoutHelper, R.layout.item_home_ai, data.size, 3) {

    private var itemOnclick: ((AiHomeItem) -> Unit)? = null
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val tv_num: TextView = holder.itemView.findViewById(R.id.tv_ai_val)
        val tv_msg: TextView = holder.itemView.findViewById(R.id.tv_ai_text)
        tv_num.text = data[position].num
        tv_msg.text = data[position].msg

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The callback is checked at click time, so it may be set after rows are bound;
                // the item is looked up by the position captured at bind time.
                if (itemOnclick != null) {
                    itemOnclick!!.invoke(data[position])
                }

            }
        })
    }

    override fun getItemViewType(position: Int): Int {
        return 3;
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // 设置条目点击事件
    fun setOnItemOnclick(onClick: (AiHomeItem) -> Unit) {
        this.itemOnclick = onClick
    }
}
