/*
 * Carries a hash and a key, either of which may be null.
 */
package com.galnoza.cloud.net

data class QiNiuImgRes(
    val hash: String?,
    val key: String?
)
