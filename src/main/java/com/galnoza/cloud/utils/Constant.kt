package com.galnoza.cloud.utils

object Constant {
    // Search modes (the "type" extra of SearchActivity); the mode is also the key of its history.
    const val USER_KEY = "user_search"
    const val USER_LIST_KEY = "user_list_search"
    const val GOODS_KEY = "goods_search"
    const val CHANGE_PRICE = "change_price_search"
    const val CONFIG_IMAGE = "config_image_search"

    var SearchKey: String? = ""

    const val IS_FIRST = "is_first"

    // 1 normal user, 2 admin
    var Login_Type = 1

    var isShowUpdate = true

    var HaveNewVersion: String? = ""

    var localPath = ""

    @JvmField
    var Device_Token = ""
}
