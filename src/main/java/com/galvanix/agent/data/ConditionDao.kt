/*
 * Room access to the conditions table: observe emits the non-deleted rows sorted by type again
 * whenever the table changes, while all reads every row, soft-deleted ones included, and upsert
 * replaces any row sharing the id.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ConditionDao {
    @Query("SELECT * FROM conditions WHERE deleted = 0 ORDER BY type")
    fun observe(): Flow<List<ConditionEntity>>

    @Query("SELECT * FROM conditions")
    suspend fun all(): List<ConditionEntity>

    /**
     * Like all, and unlike observe, this also returns soft-deleted rows.
     */
    @Query("SELECT * FROM conditions WHERE id = :id")
    suspend fun get(id: String): ConditionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(condition: ConditionEntity)

    @Query("DELETE FROM conditions WHERE id = :id")
    suspend fun hardDelete(id: String)

    /**
     * Rows survive unless both filters match, so soft-deleted rows and rows in any other sync
     * state stay.
     */
    @Query("DELETE FROM conditions WHERE sync_state = :synced AND deleted = 0")
    suspend fun clearSynced(synced: String = "synced")
}
