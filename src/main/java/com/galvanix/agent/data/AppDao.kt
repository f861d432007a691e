/*
 * Reads and writes local_apps through Room: list and count queries return Flows that re-emit on
 * table changes and skip soft-deleted rows; lookups and writes suspend.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    @Query("SELECT * FROM local_apps WHERE deleted = 0 ORDER BY name")
    fun observeForList(): Flow<List<AppEntity>>

    @Query("SELECT * FROM local_apps WHERE listType = :listType AND deleted = 0 ORDER BY name")
    fun observeList(listType: String): Flow<List<AppEntity>>

    @Query("SELECT COUNT(*) FROM local_apps WHERE listType = :listType AND deleted = 0")
    fun countByList(listType: String): Flow<Int>

    /**
     * Returns null when no live row matches; LIMIT 1 picks one if several rows share the package.
     */
    @Query("SELECT * FROM local_apps WHERE packageId = :pkg AND deleted = 0 LIMIT 1")
    suspend fun byPackage(pkg: String): AppEntity?

    @Query("SELECT * FROM local_apps WHERE deleted = 0 ORDER BY name")
    fun observe(): Flow<List<AppEntity>>

    /**
     * Includes soft-deleted rows, unlike the list queries.
     */
    @Query("SELECT * FROM local_apps")
    suspend fun all(): List<AppEntity>

    @Query("SELECT * FROM local_apps WHERE id = :id")
    suspend fun get(id: String): AppEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(app: AppEntity)

    /**
     * Keeps rows whose syncState differs from the argument, so unsynced local edits survive.
     */
    @Query("DELETE FROM local_apps WHERE syncState = :synced")
    suspend fun clearSynced(synced: String = "synced")

    @Query("DELETE FROM local_apps WHERE id = :id")
    suspend fun hardDelete(id: String)
}
