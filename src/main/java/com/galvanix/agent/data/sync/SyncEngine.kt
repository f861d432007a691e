package com.galvanix.agent.data.sync

import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.OutboxOp

/**
 * Push side of the offline-first sync.
 *
 * Drains the outbox in the order returned by [OutboxDao.pending] ("queued"),
 * maps each op to a request via [ActionRoute], and executes it against the backend:
 *
 *   - success            -> return the local row to "synced" (or hard-delete it
 *                           for a delete op), then remove the outbox row.
 *   - network failure    -> keep the row queued and bump its retry count.
 *   - client error       -> revert the optimistic local write (delete the row for
 *                           a rejected create; un-delete the row for a rejected
 *                           delete) and remove the op from the outbox.
 *   - any other failure  -> keep the row queued and bump its retry count.
 *
 * Unroutable ops are removed and counted as reverted.
 */
class SyncEngine(
    private val db: BlockerDb,
    private val api: BackendApi,
) {

    suspend fun pushOutbox(): PushReport {
        var synced = 0
        var failed = 0
        var reverted = 0

        // Ops are handled one at a time in the order given. A failure on one op never stops the
        // loop, so later ops are still pushed.
        for (op in db.outbox().pending("queued")) {
            val route = try {
                ActionRoute.of(op)
            } catch (_: IllegalArgumentException) {
                // Unroutable (corrupt) op — drop it so it cannot wedge the queue.
                db.outbox().removeById(op.opId)
                reverted++
                continue
            }

            val result = api.execute(route)
            // The branches are checked in order. A result with several flags set is treated as ok
            // first, then as a network error, then as a client error.
            when {
                result.ok -> {
                    // Backend accepted — flip the row back to synced (or drop a
                    // processed delete row), then clear the op.
                    finalize(op)
                    // The outbox row is removed only after finalize returns. If finalize throws,
                    // the op stays queued and is pushed again on the next run.
                    db.outbox().removeById(op.opId)
                    synced++
                }
                result.networkError -> {
                    // Transient — keep queued, retry later.
                    db.outbox().mark(op.opId, "queued", 1)
                    failed++
                }
                result.clientError -> {
                    // Rejected by the backend — revert the optimistic write and
                    // drop the op so it cannot wedge the queue forever.
                    revert(op)
                    db.outbox().removeById(op.opId)
                    reverted++
                }
                else -> {
                    // Any other failure — keep queued, retry later.
                    db.outbox().mark(op.opId, "queued", 1)
                    failed++
                }
            }
        }

        // Every processed op adds to exactly one counter, so the three totals sum to the number of
        // pending ops.
        return PushReport(synced, failed, reverted)
    }

    /** Mark a successfully-pushed row synced (or purge a processed delete row). */
    private suspend fun finalize(op: OutboxOp) {
        if (op.entity != "app") return
        when (op.action) {
            "delete" -> db.apps().hardDelete(op.entityId)
            else -> {
                // If the local row is already gone, there is nothing to mark, and the op is still
                // cleared.
                val row = db.apps().get(op.entityId) ?: return
                db.apps().upsert(row.copy(syncState = "synced", deleted = false))
            }
        }
    }

    /** Undo the optimistic local write for a rejected op. */
    private suspend fun revert(op: OutboxOp) {
        // Ops for other entities change no local row, yet they are still dropped and counted as
        // reverted.
        if (op.entity != "app") return
        when (op.action) {
            "create" -> db.apps().hardDelete(op.entityId)
            "delete" -> {
                val row = db.apps().get(op.entityId) ?: return
                db.apps().upsert(row.copy(syncState = "synced", deleted = false))
            }
            else -> { /* nothing optimistic to revert */ }
        }
    }
}
