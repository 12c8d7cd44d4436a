/*
 * Dismisses the delete popup, then passes the bound row position to the adapter's onLongclick
 * callback, which is skipped when null.
 */
package com.galnoza.cloud.adapter

import android.view.View

import com.galnoza.cloud.popup.DelPop

class DelClickListener(private val adapter: ChangePriceAdapter, private val position: Int, private val delPop: DelPop) : View.OnClickListener {

    override fun onClick(v: View?) {

        delPop.dismiss()
        adapter.onLongclick?.invoke(position)
    }
}
