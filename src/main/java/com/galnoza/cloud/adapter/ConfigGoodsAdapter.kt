/*
 * Binds each GoodsBean in dataList to an item_shopping_image row. The goods name is shown in a
 * custom font. For both isThumbnail and isAlbum, either an image or an empty-state text is made
 * visible. Every row reports view type 3, and the row count is read from dataList on each call. A
 * tap hands the row's bean and position to the callback set through setOnItemOnclick.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsBean

import java.util.ArrayList

/**
 * 配置商品
 */
class ConfigGoodsAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    val dataList: ArrayList<GoodsBean>
) : BaseAdapter(context, layoutHelper, R.layout.item_shopping_image, dataList.size, 3) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        val goodsName = holder.itemView.findViewById<TextView>(R.id.tv_goods_name)
        goodsName.setTypeface(context.resources.getFont(R.font.din_mediumalternate))
        val shopIm1 = holder.itemView.findViewById<ImageView>(R.id.shop_im1)
        val shopIm2 = holder.itemView.findViewById<ImageView>(R.id.shop_im2)
        val emptyTv1 = holder.itemView.findViewById<TextView>(R.id.empty_tv1)
        val emptyTv2 = holder.itemView.findViewById<TextView>(R.id.empty_tv2)
        goodsName.text = bean.goodsStandardName
        // A null or empty isThumbnail shows emptyTv1 and hides shopIm1, and the album pair follows
        // the same rule, so exactly one view of each pair is visible.
        emptyTv1.visibility = if (TextUtils.isEmpty(bean.isThumbnail)) View.VISIBLE else View.GONE
        emptyTv2.visibility = if (TextUtils.isEmpty(bean.isAlbum)) View.VISIBLE else View.GONE
        shopIm2.visibility = if (TextUtils.isEmpty(bean.isAlbum)) View.GONE else View.VISIBLE
        shopIm1.visibility = if (TextUtils.isEmpty(bean.isThumbnail)) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemOnclick?.invoke(bean, position)
            }
        })
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return 3
    }


    /**
     * Stays null until setOnItemOnclick is called, so taps before then do nothing.
     */
    private var itemOnclick: ((GoodsBean, Int) -> Unit)? = null

    fun setOnItemOnclick(onClick: (bean: GoodsBean, Int) -> Unit) {
        itemOnclick = onClick
    }
}
