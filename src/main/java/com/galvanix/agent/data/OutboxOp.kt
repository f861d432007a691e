/*
 * Room row of the outbox table keyed by opId; state starts as "queued", the same value as
 * OutboxState.QUEUED, and OutboxDao.mark raises attempts.
 */
package com.galvanix.agent.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "outbox")
data class OutboxOp(
    @PrimaryKey @ColumnInfo(name = "op_id") val opId: String,
    val entity: String,
    @ColumnInfo(name = "entity_id") val entityId: String,
    val action: String,
    @ColumnInfo(name = "payload_json") val payloadJson: String,
    val direction: String,
    val state: String = "queued",
    @ColumnInfo(name = "created_at") val createdAt: Long = 0L,
    val attempts: Int = 0,
)
