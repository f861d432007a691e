package com.galvanix.agent.data

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.UUID
import org.json.JSONObject

/**
 * Il "napkin" locale: tutto ciò che la UI legge è qui. Le scritture sono
 * ottimistiche (cambiano subito lo stato locale) e contemporaneamente
 * accodano un OutboxOp da inviare al dispositivo principale.
 */
class LocalStore(private val db: BlockerDb) {

    /** Orologio di sistema in millisecondi. */
    private fun now() = System.currentTimeMillis()

    private fun uuid() = UUID.randomUUID().toString()

    // ------------------------------------------------------------------
    // Stato impegno / policy.
    // ------------------------------------------------------------------

    /** True se l'impegno permanente è attivo, non rotto e non ancora scaduto (senza scadenza resta attivo). */
    suspend fun impegnoActive(nowMs: Long = now()): Boolean {
        val config = db.config()
        if (config.value("permanent_mode") != "1") return false
        if (config.value("impegno_broken_at") != null) return false
        // A missing or unparseable end date keeps the impegno active with no expiry.
        val endsAt = parseIso(config.value("impegno_ends_at")) ?: return true
        return nowMs < endsAt
    }

    suspend fun impegnoEndsAt(): Long? =
        parseIso(db.config().value("impegno_ends_at"))

    suspend fun guardianConfigured(): Boolean = db.guardian().get()?.configured == true

    // ------------------------------------------------------------------
    // Scritture ottimistiche: cambiano subito lo stato locale e accodano
    // un OutboxOp.
    // ------------------------------------------------------------------

    suspend fun addAppToBlock(packageId: String, name: String, listType: String, platform: String = "android"): ChangeResult {
        val id = uuid()
        val now = now()
        // Nuovo blocco: strengthen, niente guardiano.
        val entity = AppEntity(id = id, name = name, packageId = packageId, platform = platform,
            listType = listType, syncState = "pending_add", updatedAt = now)
        val op = OutboxOp(
            opId = uuid(), entity = "app", entityId = id, action = "create",
            payloadJson = JSONObject()
                .put("name", name).put("package_id", packageId)
                .put("platform", platform).put("list_type", listType).toString(),
            direction = "strengthen", createdAt = now(),
        )
        return strengthen(op) { db.apps().upsert(entity) }
    }

    suspend fun setAppDailyLimit(appId: String, minutes: Int?): ChangeResult {
        // An unknown app changes nothing and queues no op.
        val existing = db.apps().get(appId) ?: return ChangeResult.Applied(false)
        // Equal or lower minutes count as tightening; clearing the limit (null) always loosens.
        // With a 60-minute limit, 30 or 60 is strengthen, 90 is loosen.
        val tightens = minutes != null && (existing.dailyLimitMinutes == null || minutes <= existing.dailyLimitMinutes)
        val updated = existing.copy(dailyLimitMinutes = minutes, updatedAt = now())
        val op = OutboxOp(
            opId = uuid(), entity = "app", entityId = appId, action = "set_limit",
            payloadJson = JSONObject().put("daily_limit_minutes", minutes ?: JSONObject.NULL).toString(),
            direction = if (tightens) "strengthen" else "loosen", createdAt = now(),
        )
        // On the loosen path the new limit is stored with syncState "pending_remove", but only if
        // no impegno blocks it and no guardian is configured.
        return if (tightens) strengthen(op) { db.apps().upsert(updated) }
               else loosen(op) { db.apps().upsert(updated.copy(syncState = "pending_remove")) }
    }

    /**
     * Applica un cambio rilassativo (rimozione) con la logica guardiani.
     * Se l'impegno permanente è attivo rifiuta; se c'è un guardiano accoda
     * l'operazione in attesa della sua approvazione; altrimenti applica subito
     * la rimozione e accoda l'operazione.
     */
    private suspend fun loosen(op: OutboxOp, applyRemoval: suspend () -> Unit): ChangeResult {
        // An active impegno refuses the change before any guardian check, so a guardian cannot
        // approve it.
        if (impegnoActive()) return ChangeResult.BlockedByImpegno(impegnoEndsAt())
        return if (guardianConfigured()) {
            // With a guardian, the local row is not changed; only the op is queued in state
            // "pending_guardian".
            db.outbox().enqueue(op.copy(state = "pending_guardian"))
            ChangeResult.AwaitingGuardian
        } else {
            applyRemoval()
            db.outbox().enqueue(op)
            ChangeResult.Removed
        }
    }

    /**
     * Applica un cambio che rafforza: niente guardiani, il cambio viene
     * applicato subito e l'operazione accodata.
     */
    private suspend fun strengthen(op: OutboxOp, applyChange: suspend () -> Unit): ChangeResult {
        // If the local write throws, the op is never queued.
        applyChange()
        db.outbox().enqueue(op)
        return ChangeResult.Applied(true)
    }

    suspend fun removeApp(appId: String): ChangeResult {
        // An unknown id reports Removed and queues nothing, so repeated removals are harmless.
        val existing = db.apps().get(appId) ?: return ChangeResult.Removed
        // Se è ancora in attesa di essere aggiunta, l'utente la sta solo ritirando
        // prima che arrivi al desktop: non serve guardiano. Rimozione locale immediata.
        if (existing.syncState == "pending_add") {
            // The app was never sent, so dropping the row and its queued create leaves nothing to
            // undo remotely.
            db.apps().hardDelete(appId)
            db.outbox().deleteForEntity("app", appId)
            return ChangeResult.Removed
        }
        val now = now()
        val op = OutboxOp(
            opId = uuid(), entity = "app", entityId = appId, action = "delete",
            payloadJson = JSONObject().put("id", appId).toString(),
            direction = "loosen", createdAt = now,
        )
        return loosen(op) {
            db.apps().upsert(existing.copy(syncState = "pending_remove", updatedAt = now(), deleted = true))
        }
    }

    companion object {
        /**
         * Parsa un timestamp ISO come UTC, ignorando la "Z" finale e tutto ciò che
         * segue il punto dei decimali. Null se assente, vuoto o non valido.
         */
        fun parseIso(value: String?): Long? {
            if (value.isNullOrBlank()) return null
            return try {
                // Fractional seconds are cut off, so precision is whole seconds; an offset other
                // than "Z" fails to parse and yields null.
                LocalDateTime.parse(value.trim().removeSuffix("Z").substringBefore('.'))
                    .toInstant(ZoneOffset.UTC)
                    .toEpochMilli()
            } catch (e: Exception) {
                null
            }
        }
    }
}
