package com.galvanix.agent.data

import androidx.room.Entity

/** Aggregato giornaliero per (app, giorno). */
@Entity(tableName = "usage_stats", primaryKeys = ["packageId", "day"])
data class UsageStatEntity(
    val packageId: String,
    val day: String,
    val foregroundMs: Long = 0L,
    val opens: Int = 0,
    val notifications: Int = 0,
)
