package com.galnoza.cloud.net

/**
 * 通知拓展字段实体类
 */
data class ExtraBean(val id: String /*通知id*/,
                     val type: Int /*通知类型id*/,
                     val title: String /*标题*/)
