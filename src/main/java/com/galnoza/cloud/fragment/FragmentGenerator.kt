/*
 * Holds the icon, selected icon and title resources of the three bottom tabs in parallel arrays
 * indexed by tab position, and builds a tab view from them.
 */
package com.galnoza.cloud.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galnoza.cloud.R

/**
 * @desc   : 底部Tab内容
 */
class FragmentGenerator {
    companion object {
        val tabs = arrayOf(
            R.mipmap.ic_home, R.mipmap.ic_kanban,
            R.mipmap.ic_mine
        )

        val tabs_selected = arrayOf(
            R.mipmap.ic_home_selected, R.mipmap.ic_kanban_selected, R.mipmap.ic_mine_selected
        )

        val tabs_title = arrayOf(R.string.home, R.string.kanban,R.string.mine)

        /**
         * Inflates layout_tab without a parent and sets the unselected icon and the title for the
         * given position, which must be 0 to 2 or the array lookup throws.
         */
        fun getTabView(context: Context, position: Int): View {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_tab, null)
            val imageView = view.findViewById(R.id.tab_content_image) as ImageView
            val textView = view.findViewById(R.id.tab_content_text) as TextView
            imageView.setImageResource(tabs[position])
            textView.setText(tabs_title[position])
            return view
        }
    }
}
