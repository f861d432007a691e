package com.galvanix.agent.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Contatto del garante; [deleted] segna la cancellazione logica. */
@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey val id: String,
    val name: String,
    val email: String,
    val phone: String = "",
    val role: String = "primary",
    @ColumnInfo(name = "sync_state") val syncState: String = "synced",
    @ColumnInfo(name = "updated_at") val updatedAt: Long = 0,
    val deleted: Boolean = false,
    val scope: String = "",
)
