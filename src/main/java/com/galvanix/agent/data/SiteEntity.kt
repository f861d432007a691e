package com.galvanix.agent.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A deleted row stays stored until hardDelete; observe() skips it.
 */
@Entity(tableName = "sites")
data class SiteEntity(
    @PrimaryKey val id: String,
    val domain: String,
    // Tipo di voce (default "domain")
    val kind: String = "domain",
    val listType: String,
    val dailyLimitMinutes: Int? = null,
    val syncState: String = SyncState.SYNCED,
    val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    // Ambito della regola; "" di default.
    val scope: String = "",
)
