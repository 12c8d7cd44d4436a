package com.galnoza.cloud.utils

object PushConstants {
    var MI_REG_ID = ""
}
