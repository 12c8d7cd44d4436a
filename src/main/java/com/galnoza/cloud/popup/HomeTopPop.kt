/*
 * Popup window showing the layout_home_pop layout.
 */
package com.galnoza.cloud.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import com.galnoza.cloud.R
import razerdp.basepopup.BasePopupWindow

class HomeTopPop(context: Context) : BasePopupWindow(context) {
    init { setContentView(onCreateContentView()) }
    fun onCreateContentView(): View {
        // Sets the popup background to transparent before the content view is created and then
        // attached by init.
        setBackgroundColor(Color.TRANSPARENT)
        return createPopupById(R.layout.layout_home_pop)
    }

}
