package com.galnoza.cloud.utils

import android.content.Context
import com.umeng.commonsdk.UMConfigure

object PushHelper {
    /** Starts the analytics SDK once the user has accepted the privacy terms. */
    fun init(context: Context) {
        UMConfigure.init(context.applicationContext, "UMENG_APPKEY_PLACEHOLDER", "official", UMConfigure.DEVICE_TYPE_PHONE, "")
        // The push service itself isn't part of this build, so PushConstants.MI_REG_ID stays empty.
    }
}
