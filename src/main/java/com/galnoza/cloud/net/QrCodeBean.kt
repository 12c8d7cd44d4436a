/*
 * Describes a code image by two url strings and an integer width and height.
 */
package com.galnoza.cloud.net

data class QrCodeBean(
    val codeUrl: String,
    val iconUrl: String,
    val width: Int,
    val height: Int
) {

}
