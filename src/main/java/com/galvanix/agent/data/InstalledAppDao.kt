/*
 * Room queries for the installed_apps table: watch it by label, read it all, upsert rows, and
 * prune removed packages.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface InstalledAppDao {
    @Query("SELECT * FROM installed_apps ORDER BY label")
    fun observe(): Flow<List<InstalledAppEntity>>

    @Query("SELECT * FROM installed_apps")
    suspend fun all(): List<InstalledAppEntity>

    /**
     * Deletes every row whose packageId is not in the given list of installed packages.
     */
    @Query("DELETE FROM installed_apps WHERE packageId NOT IN (:installed)")
    suspend fun deleteAllExcept(installed: List<String>)

    @Upsert
    suspend fun upsertAll(rows: List<InstalledAppEntity>)
}
