package com.galvanix.agent.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Applicazione monitorata o bloccata. */
@Entity(tableName = "local_apps")
data class AppEntity(
    @PrimaryKey val id: String,
    val name: String,
    val packageId: String,
    val platform: String,
    val listType: String,
    val dailyLimitMinutes: Int? = null,
    val dailyLaunchLimit: Int? = null,
    val attrito: Boolean = false,
    val attritoSecondi: Int = 3,
    val silenceNotifications: Boolean = false,
    val blockFrom: String? = null,
    val blockTo: String? = null,
    val blockDays: String? = null,
    val syncState: String = "synced",
    val updatedAt: Long = 0,
    val deleted: Boolean = false,
    val scope: String = "",
)
