/*
 * Holds nullable merchant and employee text fields with a required integer login type.
 */
package com.galnoza.cloud.net

data class MerChantBean(
    val merchantCode: String?,
    val merchantName: String?,
    val merchantStall: String?,
    val employeeCode: String?,
    val employeeName: String?,
    val employeeTel: String?,
    val loginType: Int
)
