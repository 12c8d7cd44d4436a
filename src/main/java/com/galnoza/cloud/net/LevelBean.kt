/*
 * Describes a single level record with its identifiers, display name, icon link and integer status
 * flags, all read-only.
 */
package com.galnoza.cloud.net

data class LevelBean(
        val id: String,
        val level: String,
        val levelName: String,
        val platformLevelId: String,
        val iconUrl: String,
        val tenantId: String,
        val storeId: String,
        val deleted: Int,
        val locked: Int,
        val status: Int,
        val defaultLevel: Int
)
