/*
 * Carries one user record as non-null properties, mostly strings, plus a nested ExtValues object.
 */
package com.galnoza.cloud.net

/**
 * Being a data class, its equality, hashCode and copy cover all twenty-three properties, and
 * isSync is the only Int among them.
 */
data class UserItemBean(
    val avatar: String,
    val balanceFee: String,
    val catId: String,
    val catName: String,
    val channelName: String,
    val channelSid: String,
    val code: String,
    val create: String,
    val extValues: ExtValues,
    val id: String,
    val isSync: Int,
    val levelId: String,
    val levelName: String,
    val name: String,
    val productLineName: String,
    val productLineSid: String,
    val remark: String,
    val saleman: String,
    val source: String,
    val storeCode: String,
    val tel: String,
    val token: String,
    val type: String
)
