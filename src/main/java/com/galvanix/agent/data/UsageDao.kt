/*
 * Room access to daily per-app usage rows keyed by packageId and day.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface UsageDao {
    @Query("SELECT * FROM usage_stats WHERE day = :day")
    fun observeDay(day: String): Flow<List<UsageStatEntity>>

    @Upsert
    suspend fun upsertAll(rows: List<UsageStatEntity>)

    /**
     * day is compared as text, so older means lexicographically smaller.
     */
    @Query("DELETE FROM usage_stats WHERE day < :olderThan")
    suspend fun prune(olderThan: String)
}
