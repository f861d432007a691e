package com.galvanix.agent.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OutboxDao {
    /**
     * An existing op_id is overwritten, so state and attempts take the values passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun enqueue(op: OutboxOp)

    /** Conta le op ancora attive (tutto tranne lo storico `acked`). */
    @Query("SELECT COUNT(*) FROM outbox WHERE state != :acked")
    fun countOutstanding(acked: String = OutboxState.ACKED): Flow<Int>

    /** Tutte le op ancora viventi (tutto tranne lo storico `acked`). */
    @Query("SELECT * FROM outbox WHERE state != 'acked' ORDER BY created_at DESC")
    fun observe(): Flow<List<OutboxOp>>
    /**
     * Oldest first, so queued ops are sent in creation order.
     */
    @Query("SELECT * FROM outbox WHERE state = :state ORDER BY created_at ASC") suspend fun pending(state: String = OutboxState.QUEUED): List<OutboxOp>
    /** UPDATE atomico: aggiorna sia lo stato sia l'incremento tentativi in un colpo solo. */
    @Query("UPDATE outbox SET state = :state, attempts = attempts + :bumpAttempts WHERE op_id = :opId") suspend fun mark(opId: String, state: String, bumpAttempts: Int = 0)
    /**
     * Room matches the row by its op_id primary key.
     */
    @Delete suspend fun remove(op: OutboxOp)

    /** Rimuove tutte le op riferite a una data entità. */
    @Query("DELETE FROM outbox WHERE entity = :entity AND entity_id = :entityId")
    suspend fun deleteForEntity(entity: String, entityId: String)

    @Query("DELETE FROM outbox WHERE op_id = :opId")
    suspend fun removeById(opId: String)
}
