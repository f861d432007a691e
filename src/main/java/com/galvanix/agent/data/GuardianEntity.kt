/*
 * Room entity for the guardians table, keyed by id; the defaults let a row be built from an id
 * alone.
 */
package com.galvanix.agent.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Through GuardianDao.upsert, a later write with the same id replaces every field here, deleted
 * included.
 */
@Entity(tableName = "guardians")
data class GuardianEntity(
    @PrimaryKey val id: String,
    val name: String = "",
    val canUnlock: Boolean = true,
    val canApproveChanges: Boolean = true,
    val configured: Boolean = false,
    val syncState: String = "synced",
    val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    val scope: String = ""
)
