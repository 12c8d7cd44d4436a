package com.galnoza.cloud.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galnoza.framework.common.ScreenUtil

/**
 * Title bar: a back arrow on the left and a centred title. Built in code; the title may come
 * from android:text in the layout.
 */
class CommonPageHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val backView = ImageView(context)
    private val titleView = TextView(context)

    var title: String?
        get() = titleView.text?.toString()
        set(value) {
            titleView.text = value
        }

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val text = a.getText(0)
        a.recycle()
        minimumHeight = ScreenUtil.dp2px(44f)

        backView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        backView.scaleType = ImageView.ScaleType.CENTER
        addView(backView, LayoutParams(ScreenUtil.dp2px(48f), LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))

        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.setSingleLine()
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.gravity = Gravity.CENTER
        titleView.text = text
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        lp.leftMargin = ScreenUtil.dp2px(56f)
        lp.rightMargin = ScreenUtil.dp2px(56f)
        addView(titleView, lp)
    }

    /** Click on the back arrow. */
    fun setRightOnClick(listener: View.OnClickListener) {
        backView.setOnClickListener(listener)
    }

    fun setTitleColor(colorRes: Int) {
        titleView.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /** White back arrow, for dark backgrounds. */
    fun setImageViewWhite() {
        backView.setColorFilter(Color.WHITE)
    }
}
