package com.galvanix.agent.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Condizione automatica salvata in locale; [deleted] segna la cancellazione logica. */
@Entity(tableName = "conditions")
data class ConditionEntity(
    @PrimaryKey val id: String,
    val type: String,
    val label: String = "",
    val weight: Double = 1.0,
    val threshold: Double,
    @ColumnInfo(name = "current_value") val currentValue: Double = 0.0,
    @ColumnInfo(name = "duration_minutes") val durationMinutes: Int = 30,
    @ColumnInfo(name = "pause_minutes") val pauseMinutes: Int = 0,
    @ColumnInfo(name = "unlock_reward_minutes") val unlockRewardMinutes: Int = 0,
    @ColumnInfo(name = "is_active") val isActive: Boolean = true,
    @ColumnInfo(name = "sync_state") val syncState: String = "synced",
    @ColumnInfo(name = "updated_at") val updatedAt: Long = 0,
    val deleted: Boolean = false,
    val scope: String = "",
)
