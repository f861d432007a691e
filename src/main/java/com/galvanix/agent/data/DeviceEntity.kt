/*
 * Room entity for the devices table, one row per device keyed by its string id.
 */
package com.galvanix.agent.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "devices")
data class DeviceEntity(
    @PrimaryKey val id: String,
    val name: String = "",
    val platform: String = "",
    val lastSeen: Long = 0L,
    val isActive: Boolean = true,
    val isSelf: Boolean = false
)
