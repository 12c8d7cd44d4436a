/*
 * Shows each GroupList's icon, loaded through Glide, and its name in item_home_kanban rows, and
 * hands a tapped entry to the callback set by setOnItemOnclick. Rows are counted from the list's
 * current size, and all use view type 3, the value also passed to the constructor.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.galnoza.cloud.R
import com.galnoza.cloud.net.GroupList

class HomeListAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private val data: ArrayList<GroupList>
) : BaseAdapter(context, layoutHelper, R.layout.item_home_kanban, data.size, 3) {

    private var itemOnclick: ((GroupList) -> Unit)? = null
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val img: ImageView = holder.itemView.findViewById(R.id.item_im)
        val tv: TextView = holder.itemView.findViewById(R.id.item_tv)

        Glide.with(context).load(data[position].icon).into(img)
        tv.text = data[position].name

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The callback is read when tapped, so one set after binding still fires; the
                // entry comes from the position captured at bind time.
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
    fun setOnItemOnclick(onClick: (GroupList) -> Unit) {
        this.itemOnclick = onClick
    }
}
