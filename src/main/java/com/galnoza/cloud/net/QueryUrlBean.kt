/*
 * Immutable five-field record; parentCode is typed Any, so readers must check its runtime type.
 */
package com.galnoza.cloud.net

data class QueryUrlBean(val code: String,
                        val name: String,
                        val parentCode: Any,
                        val remark: String,
                        val typeCode: String)
