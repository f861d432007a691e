/*
 * Room access to the behaviours table: the observed list hides soft-deleted rows and puts the
 * latest update first, while all and get also return deleted rows.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BehaviourDao {
    @Query("SELECT * FROM behaviours WHERE deleted = 0 ORDER BY updatedAt DESC")
    fun observe(): Flow<List<BehaviourEntity>>

    @Query("SELECT * FROM behaviours")
    suspend fun all(): List<BehaviourEntity>

    @Query("SELECT * FROM behaviours WHERE id = :id")
    suspend fun get(id: String): BehaviourEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(b: BehaviourEntity)

    /**
     * Removes only rows in the given sync state, leaving pending local changes in place.
     */
    @Query("DELETE FROM behaviours WHERE syncState = :synced")
    suspend fun clearSynced(synced: String = "synced")

    @Query("DELETE FROM behaviours WHERE id = :id")
    suspend fun hardDelete(id: String)
}
