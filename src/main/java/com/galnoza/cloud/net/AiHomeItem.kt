/*
 * Holds one entry's dangkou, num, msg, url, sort and state values, each nullable.
 */
package com.galnoza.cloud.net

data class AiHomeItem(
    val dangkou: String?,
    val num: String?,
    val msg: String?,
    val url: String?,
    val sort: Int?,
    val state: Int?
)
