/*
 * Pairs a non-null type string with a non-null url string.
 */
package com.galnoza.cloud.net

data class MiPushBean (
    val type: String,
    val url: String
        )
