package com.galnoza.cloud.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper

/**
 * A vlayout sub adapter: count rows of view type viewType, each inflated from layoutId and laid
 * out by layoutHelper.
 */
open class BaseAdapter(
    private val mContext: Context,
    private val mLayoutHelper: LayoutHelper,
    private val mLayoutId: Int,
    private val mCount: Int,
    private val mViewType: Int
) : DelegateAdapter.Adapter<BaseAdapter.BaseViewHolder>() {

    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    }

    override fun getItemCount(): Int = mCount

    override fun getItemViewType(position: Int): Int = mViewType

    class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
