package com.galnoza.cloud.utils

import android.widget.Toast
import com.galnoza.cloud.MyApp

object ToastUtils {
    private var lastToast: Toast? = null

    @JvmStatic
    fun showToast(msg: String?, duration: Int) {
        Toast.makeText(MyApp.getMyApplicationContext(), msg, duration).show()
    }

    @JvmStatic
    fun showShortToast(msg: String?) = showToast(msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLongToast(msg: String?) = showToast(msg, Toast.LENGTH_LONG)

    /** Long toast that first removes the one it showed before. */
    @JvmStatic
    fun showLongToastDel(msg: String?) {
        lastToast?.cancel()
        lastToast = Toast.makeText(MyApp.getMyApplicationContext(), msg, Toast.LENGTH_LONG)
        lastToast!!.show()
    }
}
