/*
 * Pairs a nullable group name with a non-null list of GroupList entries.
 */
package com.galnoza.cloud.net

import java.util.ArrayList

data class HomeList(
    val groupTypeName: String?,//分组名称
    val groupList: ArrayList<GroupList>,
)
