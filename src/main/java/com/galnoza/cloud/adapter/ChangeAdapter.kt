/*
 * Shows each GoodsPrice as a read-only row in a vlayout list: the goods name, the price and up to
 * five preferential prices, with a lower section that can be collapsed. Whether a row is expanded
 * is stored on its GoodsPrice item, so a rebind restores it. Clicking the header flips both that
 * flag and the views. setData swaps the list and rebinds every row, and getItemCount follows the
 * current list rather than the size passed to the base constructor.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice
import com.galnoza.cloud.net.Preferential
import java.text.DecimalFormat

class ChangeAdapter(val context: Context, layoutHelper: LayoutHelper,
                  private var data: ArrayList<GoodsPrice>) : BaseAdapter(context, layoutHelper, R.layout.item_change_price, data.size, 7) {

    /**
     * Set only through setAddOnItemOnclick and null until that is called.
     */
    private var addItemOnclick: ((String, Int) -> Unit)? = null

    /**
     * Every position reports type 7, the same value passed to BaseAdapter.
     */
    override fun getItemViewType(position: Int): Int {
        return 7
    }


    fun setData(listData: ArrayList<GoodsPrice>) {
        // The list is replaced, not copied, so later changes the caller makes to listData show up
        // after the next rebind.
        data = listData
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val goodsBean = data[position]
        // "0.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and
        // 3.0 shows as "3".
        val format = DecimalFormat("0.##")
        val tvGoodsName = holder.itemView.findViewById<TextView>(R.id.tv_goods_name)
        val tvPrice = holder.itemView.findViewById<EditText>(R.id.price)
        val ed1 = holder.itemView.findViewById<EditText>(R.id.ed1)
        val ed2 = holder.itemView.findViewById<EditText>(R.id.ed2)
        val ed3 = holder.itemView.findViewById<EditText>(R.id.ed3)
        val ed4 = holder.itemView.findViewById<EditText>(R.id.ed4)
        val ed5 = holder.itemView.findViewById<EditText>(R.id.ed5)

        // Each of the five fields shows the preferential price at its own index, and a null list
        // or a missing index gives "0"; with two entries, ed1 and ed2 are filled and ed3 to ed5
        // read "0".
        if (goodsBean.preferentialList!=null && goodsBean.preferentialList.isNotEmpty()){
            ed1.text = Editable.Factory.getInstance().newEditable(format.format(goodsBean.preferentialList[0].preferentialPrice))
        }else{
            ed1.text = Editable.Factory.getInstance().newEditable("0")
        }

        if (goodsBean.preferentialList!=null && goodsBean.preferentialList.size>1){
            ed2.text = Editable.Factory.getInstance().newEditable(format.format(goodsBean.preferentialList[1].preferentialPrice))
        }else{
            ed2.text = Editable.Factory.getInstance().newEditable("0")
        }

        if (goodsBean.preferentialList!=null && goodsBean.preferentialList.size>2){
            ed3.text = Editable.Factory.getInstance().newEditable(format.format(goodsBean.preferentialList[2].preferentialPrice))
        }else{
            ed3.text = Editable.Factory.getInstance().newEditable("0")
        }

        if (goodsBean.preferentialList!=null && goodsBean.preferentialList.size>3){
            ed4.text = Editable.Factory.getInstance().newEditable(format.format(goodsBean.preferentialList[3].preferentialPrice))
        }else{
            ed4.text = Editable.Factory.getInstance().newEditable("0")
        }

        if (goodsBean.preferentialList!=null && goodsBean.preferentialList.size>4){
            ed5.text = Editable.Factory.getInstance().newEditable(format.format(goodsBean.preferentialList[4].preferentialPrice))
        }else{
            ed5.text = Editable.Factory.getInstance().newEditable("0")
        }

        val image = holder.itemView.findViewById<ImageView>(R.id.im_arrow)
        //收起布局
        val top = holder.itemView.findViewById<View>(R.id.layout_top)
        val bottom = holder.itemView.findViewById<View>(R.id.layout_bottom)
        tvGoodsName.text = goodsBean.goodsStandardName
        tvPrice.setText(format.format(goodsBean.price))
        // Rows are reused, so each branch sets both the visibility and the arrow icon; otherwise a
        // row could keep the state of the item it showed before.
        if (goodsBean.isExpanded){
            bottom.visibility = View.VISIBLE
            image.setImageResource(R.mipmap.ic_arrow_zhankai)
        }else{
            bottom.visibility = View.GONE
            image.setImageResource(R.mipmap.ic_arrow_shouqi)
        }
        // The listener captures this row's goodsBean and flips its flag, so the state survives
        // scrolling; only this row's views change, and no notify call is made.
        top.setOnClickListener(View.OnClickListener {
            if (goodsBean.isExpanded){
                bottom.visibility = View.GONE
                image.setImageResource(R.mipmap.ic_arrow_shouqi)
                goodsBean.isExpanded = false
            }else{
                bottom.visibility = View.VISIBLE
                image.setImageResource(R.mipmap.ic_arrow_zhankai)
                goodsBean.isExpanded = true
            }
        })
        // All six fields are disabled on every bind, so the prices can only be viewed.
        tvPrice.isEnabled = false
        ed1.isEnabled = false
        ed2.isEnabled = false
        ed3.isEnabled = false
        ed4.isEnabled = false
        ed5.isEnabled = false

    }
    override fun getItemCount(): Int {
        return data.size
    }


    fun setAddOnItemOnclick(onClick: (String, Int) -> Unit) {
        addItemOnclick = onClick
    }
}
