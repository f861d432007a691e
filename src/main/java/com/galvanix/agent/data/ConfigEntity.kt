package com.galvanix.agent.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Configurazione chiave/valore dell'agente. */
@Entity(tableName = "agent_config")
data class ConfigEntity(
    @PrimaryKey val key: String,
    val value: String? = null,
    @ColumnInfo(name = "sync_state") val syncState: String = "synced",
    @ColumnInfo(name = "updated_at") val updatedAt: Long = 0,
)
