/*
 * Holds one named entry with url and icon; every field may be null.
 */
package com.galnoza.cloud.net

data class GroupList(
    val name: String?,
    val urlTypeCode: String?,
    val urlTypeName: String?,
    val url: String?,
    val icon: String?
)
