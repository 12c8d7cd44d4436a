/*
 * Popup window whose content comes from the layout_dialog_version layout.
 */
package com.galnoza.cloud.popup

import android.content.Context
import android.view.View
import com.galnoza.cloud.R
import razerdp.basepopup.BasePopupWindow

class NewVersionPop (val context: Context) : BasePopupWindow(context) {
    /**
     * Content is set during construction, so the layout is in place before the popup is shown.
     */
    init { setContentView(onCreateContentView()) }
    fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_dialog_version)
    }
}
