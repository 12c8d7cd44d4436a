/*
 * Keeps an image url fixed at construction, plus a reassignable region name and base64 PNG string.
 */
package com.galnoza.cloud.net

data class QrImageBean(
    val codeImgUrl: String,
    var regionName: String,
    var pngBase64: String
)
