/*
 * Room access to agent_config key/value rows: put replaces the row with the same key, and value
 * returns null both for a missing key and a stored null.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ConfigDao {
    @Query("SELECT * FROM agent_config")
    fun observe(): Flow<List<ConfigEntity>>

    @Query("SELECT * FROM agent_config")
    suspend fun all(): List<ConfigEntity>

    @Query("SELECT value FROM agent_config WHERE `key` = :key")
    suspend fun value(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(row: ConfigEntity)
}
