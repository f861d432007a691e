/*
 * Reads and writes the Room sites table. observe streams only non-deleted rows, ordered by
 * listType; all and get also include soft-deleted rows; upsert inserts or replaces by id.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface SiteDao {
    @Query("SELECT * FROM sites WHERE deleted = 0 ORDER BY listType")
    fun observe(): Flow<List<SiteEntity>>

    @Query("SELECT * FROM sites")
    suspend fun all(): List<SiteEntity>

    /**
     * Like all, and unlike observe, this one also returns soft-deleted rows.
     */
    @Query("SELECT * FROM sites WHERE id = :id")
    suspend fun get(id: String): SiteEntity?

    @Upsert
    suspend fun upsert(site: SiteEntity)

    @Query("DELETE FROM sites WHERE id = :id")
    suspend fun hardDelete(id: String)

    /**
     * Removes only rows whose syncState equals the argument, so pending rows survive.
     */
    @Query("DELETE FROM sites WHERE syncState = :synced")
    suspend fun clearSynced(synced: String = SyncState.SYNCED)
}
