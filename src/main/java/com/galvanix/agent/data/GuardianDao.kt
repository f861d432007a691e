/*
 * Room data access for the guardians table; both reads return at most one row, and null when the
 * table is empty.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GuardianDao {
    @Query("SELECT * FROM guardians LIMIT 1")
    suspend fun get(): GuardianEntity?

    @Query("SELECT * FROM guardians LIMIT 1")
    fun observe(): Flow<GuardianEntity?>

    /**
     * A guardian with an existing id overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(guardian: GuardianEntity)
}
