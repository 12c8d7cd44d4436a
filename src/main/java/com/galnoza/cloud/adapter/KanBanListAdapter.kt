/*
 * Lays out GroupList entries as item_list_kanban cells with a corner background chosen by
 * position, where an entry with an empty name or icon acts as a blank cell. Each bind resets the
 * image, text and background, since recycled views keep what they showed last. Taps on nameless
 * cells never reach the callback.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.galnoza.cloud.R
import com.galnoza.cloud.net.GroupList

class KanBanListAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private val data: ArrayList<GroupList>
) : BaseAdapter(
    context,
    layoutHelper,
    R.layout.item_list_kanban,
    data.size,
    3
) {

    private var itemOnclick: ((GroupList) -> Unit)? = null
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val img: ImageView = holder.itemView.findViewById<ImageView>(R.id.item_im)
        val tv: TextView = holder.itemView.findViewById(R.id.item_tv)
        val itemRoot: RelativeLayout? = holder.itemView.findViewById<RelativeLayout>(R.id.rl_root)
        val innerItemRoot = holder.itemView.findViewById<LinearLayout>(R.id.ll_root)
        // An empty icon or name (a padding cell) clears what a reused view showed before.
        if (!TextUtils.isEmpty(data[position].icon)) {
            Glide.with(context).load(data[position].icon).into(img)
        } else {
            Glide.with(context).clear(img)
        }
        if (!TextUtils.isEmpty(data[position].name)) {
            tv.text = data[position].name
        } else {
            tv.text = ""
        }
        // The last cell gets the right-corner background; a one-item list takes only this branch.
        if (position + 1 == data.size) {
            itemRoot?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.bg_kanban_right_corner))
            innerItemRoot.setBackgroundDrawable(
                context.resources.getDrawable(R.drawable.bg_kanban_inner_right_corner))
        } else if (position % 3 == 0 && position + 3 == data.size) {
            itemRoot?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.bg_kanban_left_corner))
            innerItemRoot.setBackgroundDrawable(
                context.resources.getDrawable(R.drawable.bg_kanban_inner_left_corner))
        }else{
            // Every other cell gets the plain background, overwriting any corner a reused view
            // had.
            itemRoot?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.bg_kanban_item_bg))
            innerItemRoot.setBackgroundDrawable(context.resources.getDrawable(R.drawable.bg_kanban_inner_bg))
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Blank padding cells are ignored even if a callback is set.
                if (TextUtils.isEmpty(data[position].name)) return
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
