/*
 * Shows each search result as one line that joins the name and phone, with the search key colored
 * blue, and passes taps to the callback set through setOnItemOnclick. The row count comes from the
 * list given at construction, and every row has the same view type.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R
import com.galnoza.cloud.net.SearchItemBean

class SearchKeyAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private val data: List<SearchItemBean>,
    private val keyStr: String,
) : BaseAdapter(context, layoutHelper, R.layout.item_search_middle, data.size, 10) {

    override fun getItemCount(): Int = data.size

    private var mItemClickListener: ((SearchItemBean, Int) -> Unit)? = null

    /**
     * Returns the same 10 that is passed to BaseAdapter as its last constructor argument.
     */
    override fun getItemViewType(position: Int): Int {
        return 10
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val fullString = StringBuilder()
            .append(data[position].name)
            .append(" ").append(data[position].phone)
            .toString()

        // Highlight the first match of the search key; fall back to the start when absent
        var i = fullString.indexOf(keyStr, 0)
        if (i < 0) {
            i = 0
        }
        val spannedString: SpannableString = SpannableString(fullString)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#0F6BFF"))
        // For "Li 138" and key "13" the span covers indices 3 to 5. The end is clamped to the text
        // length, so a key "abcdef" that is absent from "Li 13" starts at 0 and its end of 6 is
        // cut to 5.
        spannedString.setSpan(
            colorSpan,
            i,
            if (i + keyStr.length > spannedString.length) spannedString.length else i + keyStr.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )


        holder.itemView.findViewById<TextView>(R.id.search_key).text = spannedString


        // The position is captured when the row is bound, and the callback gets data at that
        // index.
        holder.itemView.setOnClickListener {
            if (mItemClickListener != null) mItemClickListener?.invoke(data[position], position)
        }
    }

    fun setOnItemOnclick(onClick: (SearchItemBean, Int) -> Unit) {
        this.mItemClickListener = onClick
    }

}
