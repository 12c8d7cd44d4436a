/*
 * Popup window whose content is the dialog_del layout, built and set once when the popup is
 * constructed.
 */
package com.galnoza.cloud.popup

import android.content.Context
import android.view.View
import com.galnoza.cloud.R
import razerdp.basepopup.BasePopupWindow

class DelPop(val context: Context) : BasePopupWindow(context) {
    init { setContentView(onCreateContentView()) }
    fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_del)
    }
}
