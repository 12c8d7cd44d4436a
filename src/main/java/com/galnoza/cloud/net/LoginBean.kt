/*
 * Groups merchant and employee fields with two token strings in one mutable record.
 */
package com.galnoza.cloud.net

/**
 * Apart from merchantId and loginType, every field accepts null.
 */
data class LoginBean(
    var merchantId: Int,
    var merchantCode: String?,
    var merchantName: String?,
    var merchantStall: String?,

    var employeeCode: String?,
    var employeeName: String?,
    var employeeTel: String?,
    var loginType: Int,
    var appUserCode: String?,
    var cloudToken: String?,
    var token: String?
)
