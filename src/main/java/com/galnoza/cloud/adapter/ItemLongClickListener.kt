/*
 * Long-pressing a row opens a DelPop anchored to that row's item view, with a transparent
 * background, closable by an outside tap or back press. Its tv_del button gets a DelClickListener
 * for the same position.
 */
package com.galnoza.cloud.adapter

import android.view.View
import android.widget.TextView

import com.galnoza.cloud.R
import com.galnoza.cloud.popup.DelPop

class ItemLongClickListener(private val adapter: ChangePriceAdapter, private val position: Int, private val holder: BaseAdapter.BaseViewHolder) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {

        // While changeType is true, returning false leaves the long press unconsumed and no popup
        // appears.
        if (adapter.changeType) return false
        val delPop = DelPop(adapter.context)
        delPop.setOutSideDismiss(true)
        delPop.setBackPressEnable(true)
        delPop.setBackgroundColor(adapter.context.resources.getColor(R.color.trans))
        delPop.findViewById<TextView>(R.id.tv_del).setOnClickListener(DelClickListener(adapter, position, delPop))
        delPop.showPopupWindow(holder.itemView)
        return true
    }
}
