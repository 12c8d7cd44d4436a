/*
 * Holds the version record that getNewVersion parses, including downloadUrl and mustUpgrade.
 */
package com.galnoza.cloud.net

data class AppVersionBean(
    val latestVersion: String?,
    val versionDesc: String?,
    val downloadUrl: String?,
    val mustUpgrade: Boolean,
    val appSize: Float,
    val platformName: String?
)
