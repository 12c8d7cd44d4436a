/*
 * Carries a domain and a token; callers must handle either being null.
 */
package com.galnoza.cloud.net

data class QiNiuRes(
    val domain: String?,
    val token: String?
)
