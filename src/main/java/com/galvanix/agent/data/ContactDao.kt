/*
 * Room access to contacts: observe emits the non-deleted contacts sorted by name on each table
 * change, upsert replaces by id, and hardDelete removes the row physically.
 */
package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactDao {
    @Query("SELECT * FROM contacts WHERE deleted = 0 ORDER BY name")
    fun observe(): Flow<List<ContactEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(contact: ContactEntity)

    @Query("DELETE FROM contacts WHERE id = :id")
    suspend fun hardDelete(id: String)
}
