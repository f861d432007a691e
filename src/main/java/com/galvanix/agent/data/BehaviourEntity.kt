package com.galvanix.agent.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Comportamento intelligente: regola trigger→action. */
@Entity(tableName = "behaviours")
data class BehaviourEntity(
    @PrimaryKey val id: String,
    val name: String,
    val triggerType: String,
    val triggerValueJson: String,
    val durationMinutes: Int? = null,
    val message: String = "",
    val actionType: String = "block_all",
    val isActive: Boolean = true,
    val syncState: String = "synced",
    val updatedAt: Long = 0,
    val deleted: Boolean = false,
    val scope: String = "",
)
