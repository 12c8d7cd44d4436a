/*
 * Record whose time alone is mutable; changing it alters equals and hashCode results.
 */
package com.galnoza.cloud.net

data class SearchItemBean(
        val name: String,
        val code: String,
        val phone: String,
        var time: Long
)
