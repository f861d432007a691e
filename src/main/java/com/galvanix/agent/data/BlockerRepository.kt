package com.galvanix.agent.data

import android.content.Context
import com.galvanix.agent.Config
import com.galvanix.agent.LiveState
import com.galvanix.agent.data.sync.ApiResult
import com.galvanix.agent.data.sync.BackendApi
import com.galvanix.agent.data.sync.HttpBackendApi
import com.galvanix.agent.data.sync.HttpRequest
import com.galvanix.agent.data.sync.PullMerge
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.json.JSONArray
import org.json.JSONObject

/** Accesso a DB locale e API del backend: letture dal DB per la UI, scritture via API. */
class BlockerRepository(private val db: BlockerDb) {

    private val store = LocalStore(db)
    private val api: BackendApi = HttpBackendApi({ Config.httpBase }, { Config.SESSION })

    // Room: la UI osserva questi Flow, si aggiorna da sola quando il DB cambia.
    fun appsForList() = db.apps().observeForList()
    // Lista delle app installate condivisa: osservata una sola volta, creata al primo uso.
    private val installedState: StateFlow<List<InstalledAppEntity>> by lazy {
        // Collection starts on first access and keeps running in its own scope. Readers see an
        // empty list until the first DB emission.
        installedFor(db)
    }
    fun installedApps(): StateFlow<List<InstalledAppEntity>> = installedState
    fun behaviours() = db.behaviours().observe()
    suspend fun behaviour(id: String) = withContext(Dispatchers.IO) { db.behaviours().get(id) }
    fun conditions() = db.conditions().observe()
    fun sites() = db.sites().observe()
    fun apps() = db.apps().observe()
    fun appsForListCount(listType: String) = db.apps().countByList(listType)

    // ── verbi di lettura/scrittura: tutto l'I/O gira sul dispatcher IO ──
    /** Legge un path REST, salva la risposta in cache e la ritorna; se la rete cade ritorna
     *  l'ultima buona (null se mai sincronizzata). */
    suspend fun fetch(path: String): String? = withContext(Dispatchers.IO) {
        val r = api.execute(HttpRequest("GET", path))
        if (r.ok && r.body != null) {
            // The cache key is the prefix plus the path, e.g. "/config" is stored under
            // "http_cache:/config".
            db.config().put(ConfigEntity(CACHE + path, r.body, "synced", System.currentTimeMillis()))
            Offline.online()
            r.body
        } else {
            if (r.networkError) Offline.offline()
            // A server error leaves the offline state unchanged. Only a network error marks the
            // app offline. Either way the last good body is returned.
            db.config().value(CACHE + path)
        }
    }
    /**
     * Scrittura con coda offline: se fallisce per RETE la mette in `outbox` e ritorna 202
     * {queued}. Le richieste con header propri non vengono accodate.
     * Errore del server: NON si accoda, si restituisce subito.
     */
    private suspend fun scrivi(method: String, path: String, body: String?, headers: Map<String, String> = emptyMap()): ApiResult {
        val r = api.execute(HttpRequest(method, path, body, headers))
        // Only network failures are queued, and only when no custom headers were given, because
        // the outbox entry keeps method, path and body but not headers. Server errors skip the
        // outbox.
        if (r.networkError && headers.isEmpty()) {
            db.outbox().enqueue(
                OutboxOp(UUID.randomUUID().toString(), "http", path,
                    method, body ?: "", ChangeDir.STRENGTHEN,
                    "queued", System.currentTimeMillis())
            )
            Offline.offline()
            // The caller gets a 202 with "queued": true in place of the network error, so the
            // change reads as accepted and will be sent later.
            return ApiResult(202, """{"message":"$OFFLINE_MSG","queued":true}""")
        }
        if (r.ok) Offline.online()
        return r   // ok, errore del server, o errore di rete con header propri (non accodato)
    }

    /** Valore locale di una config già cachata (null se mai sincronizzata). */
    suspend fun configValue(key: String): String? = db.config().value(key)
    /** Riscrive un SINGOLO valore nella cache locale. */
    suspend fun cacheLocal(key: String, value: String) {
        withContext<Unit>(Dispatchers.IO) {
            db.config().put(ConfigEntity(key, value, "synced", System.currentTimeMillis()))
        }
    }
    /** TUTTE le config osservate (key→value). */
    fun configFlow(): Flow<Map<String, String>> = db.config().observe().map { e -> e.associate { it.key to (it.value ?: "") } }
    /** SCRIVE una preferenza UI per-device: aggiorna la cache locale e la
     *  sincronizza al backend (PATCH /config/prefs). */
    suspend fun savePref(key: String, value: Any): Boolean = withContext(Dispatchers.IO) {
        db.config().put(ConfigEntity(key, value.toString()))
        // The live flag is true for true, "true", 1 or "1", and false for anything else. It is set
        // before the PATCH, so it changes even if the sync fails.
        if (key == "objectives_block") LiveState.objectivesBlock.value = value == true || value == "true" || value == 1 || value == "1"
        patch("/config/prefs", JSONObject().put("prefs", JSONObject().put(key, value)).toString())
    }
    /** POST verbo: ritorna esito. */
    suspend fun post(path: String, bodyJson: String): Boolean = withContext(Dispatchers.IO) { scrivi("POST", path, bodyJson).ok }
    /** POST verbo: esito come stato di errore e messaggio del server. */
    suspend fun postResult(path: String, bodyJson: String): PostResult =
        send("POST", path, bodyJson).let { (ok, detail) -> PostResult(!ok, if (ok) null else detail) }
    data class PostResult(val failState: Boolean, val error: String?)
    /** POST verbo che RITORNA il body della risposta (null su errore). */
    suspend fun postForBody(path: String, bodyJson: String): String? = withContext(Dispatchers.IO) {
        // Goes straight to the API, so an offline failure is not queued and does not change the
        // offline state.
        val r = api.execute(HttpRequest("POST", path, bodyJson))
        if (r.ok) r.body else null
    }
    /** POST con header propri: ritorna (esito, body della risposta). */
    suspend fun postWith(path: String, bodyJson: String, headers: Map<String, String>): Pair<Boolean, String?> =
        withContext(Dispatchers.IO) { val r = api.execute(HttpRequest("POST", path, bodyJson, headers)); r.ok to r.body }
    /** PATCH verbo: ritorna esito. */
    suspend fun patch(path: String, bodyJson: String): Boolean = withContext(Dispatchers.IO) { scrivi("PATCH", path, bodyJson).ok }
    /** GET verbo: ritorna il body (o null). */
    suspend fun getBody(path: String): String? = fetch(path)
    /** Verbo qualunque: (esito, dettaglio "message"/"detail"). */
    suspend fun send(method: String, path: String, bodyJson: String?): Pair<Boolean, String?> = withContext(Dispatchers.IO) {
        val r = scrivi(method, path, bodyJson)
        // Prefers "message" and falls back to "detail". A missing key, an empty string or a body
        // that is not JSON all give null.
        r.ok to r.body?.let { runCatching { JSONObject(it).let { j -> j.optString("message").ifEmpty { j.optString("detail") } } }.getOrNull()?.ifEmpty { null } }
    }
    /** Verbo qualunque (GET se non dato): ritorna l'esito. */
    suspend fun callApi(path: String, method: String = "GET", body: String? = null): Boolean = send(method, path, body).first
    /** DELETE verbo: ritorna esito. */
    suspend fun delete(path: String): Boolean = withContext(Dispatchers.IO) { scrivi("DELETE", path, null).ok }

    /** Sync: scarica lo stato e lo salva in Room. */
    suspend fun pull() {
        withContext(Dispatchers.IO) { PullMerge(db, api).pull() }
    }

    /** Scarica le condizioni dal backend come JSON (o null). */
    suspend fun pullConditions(): String? = withContext(Dispatchers.IO) { PullMerge(db, api).pullConditions() }

    // ── scritture "reali": patch UI subito + verbo REST ──
    suspend fun setBehaviourActive(id: String, active: Boolean) {
        withContext(Dispatchers.IO) {
            // The cache is updated first so the UI changes at once. An uncached behaviour still
            // gets the PATCH.
            val old = db.behaviours().get(id)
            old?.let { db.behaviours().upsert(it.copy(isActive = active)) }
            val r = scrivi("PATCH", "/behaviours/$id", JSONObject().put("is_active", active).toString())
            if (!r.ok) old?.let { db.behaviours().upsert(it) }
        }
    }
    /** Crea (POST) o, con id, modifica (PATCH) un blocco a tempo, poi riallinea la cache. */
    suspend fun createBehaviour(name: String, triggerType: String, triggerValue: JSONObject, profileId: String?,
        durationMinutes: Int?, message: String, id: String? = null): Boolean {
        val body = JSONObject().put("name", name).put("trigger_type", triggerType).put("trigger_value", triggerValue)
            .put("action_type", "block_all").put("message", message)
            .put("duration_minutes", durationMinutes ?: JSONObject.NULL).put("profile_id", profileId ?: JSONObject.NULL)
        val ok = if (id == null) post("/behaviours", body.toString()) else patch("/behaviours/$id", body.toString())
        if (ok) pull()
        return ok
    }
    /** Elimina un blocco: DELETE /behaviours/{id}, poi riallinea la cache. */
    suspend fun deleteBehaviour(id: String): Boolean {
        val ok = delete("/behaviours/$id")
        if (ok) pull()
        return ok
    }
    suspend fun addAppToBlock(packageId: String, name: String, listType: String) = store.addAppToBlock(packageId, name, listType)
    suspend fun setAppDailyLimit(appId: String, minutes: Int?) = store.setAppDailyLimit(appId, minutes)
    suspend fun removeApp(appId: String) = store.removeApp(appId)
    /** Singola app per id REST (null se mai sincronizzata). */
    suspend fun appById(id: String) = db.apps().get(id)
    /** Voce REST cached per package_id (null se mai in lista). */
    suspend fun appByPackage(pkg: String) = db.apps().byPackage(pkg)
    /**
     * Shares the store call with addAppToBlock. The list type decides where the app goes.
     */
    suspend fun addAppToList(packageId: String, name: String, listType: String) = store.addAppToBlock(packageId, name, listType)
    /** Sposta un'app cached in un'altra lista: UI subito + PATCH /apps/{id}/move. False se l'app non è in cache. */
    suspend fun moveApp(appId: String, listType: String) = withContext(Dispatchers.IO) {
        // Returns false without contacting the backend when the app is not cached.
        val a = db.apps().get(appId) ?: return@withContext false
        db.apps().upsert(a.copy(listType = listType, updatedAt = System.currentTimeMillis()))
        api.execute(HttpRequest("PATCH", "/apps/$appId/move?list_type=$listType")).ok
    }
    suspend fun addSite(domain: String, listType: String) {
        withContext(Dispatchers.IO) {
            post("/sites", JSONObject().put("domain", domain).put("kind", "domain").put("list_type", listType).toString()); pull()
        }
    }
    suspend fun removeSite(id: String) {
        withContext(Dispatchers.IO) { delete("/sites/$id"); pull() }
    }
    /** Aggiunta massiva di siti: un POST per voce e un solo pull finale. */
    suspend fun addSitesBulk(entries: List<Pair<String, String>>, listType: String) {
        withContext(Dispatchers.IO) {
            // Each pair is (domain, kind). One pull after all the POSTs avoids a full sync per
            // entry.
            entries.forEach { (domain, kind) ->
                post("/sites", JSONObject().put("domain", domain).put("kind", kind).put("list_type", listType).toString())
            }
            pull()
        }
    }
    suspend fun moveSite(id: String, listType: String) = withContext(Dispatchers.IO) {
        // The pull runs whatever the PATCH result is. The PATCH result is what gets returned.
        val ok = api.execute(HttpRequest("PATCH", "/sites/$id/move?list_type=$listType")).ok; pull(); ok
    }
    /** Salva ogni impostazione per-app con un PATCH solo (solo i campi passati), dopo aver aggiornato la cache. */
    suspend fun saveAppSettings(id: String,
        attrito: Boolean? = null, attritoSec: Int? = null, silence: Boolean? = null,
        launchLimit: Int? = null, clearLaunch: Boolean = false,
        blockFrom: String? = null, blockTo: String? = null, clearSchedule: Boolean = false,
        blockDays: List<Int>? = null, clearDays: Boolean = false) = withContext<Unit>(Dispatchers.IO) {
        // An app that is not in the cache gets neither a local update nor a PATCH.
        val a = db.apps().get(id) ?: return@withContext
        db.apps().upsert(a.copy(
            attrito = attrito ?: a.attrito, attritoSecondi = attritoSec ?: a.attritoSecondi,
            silenceNotifications = silence ?: a.silenceNotifications,
            dailyLaunchLimit = if (clearLaunch) null else (launchLimit ?: a.dailyLaunchLimit),
            blockFrom = if (clearSchedule) null else (blockFrom ?: a.blockFrom),
            blockTo = if (clearSchedule) null else (blockTo ?: a.blockTo),
            blockDays = if (clearDays) null else (blockDays?.joinToString(",") ?: a.blockDays)))
        val body = JSONObject()
        attrito?.let { body.put("attrito", it) }; attritoSec?.let { body.put("attrito_secondi", it) }
        silence?.let { body.put("silence_notifications", it) }
        // JSONObject.NULL sends an explicit JSON null so the field is cleared. A key left out of
        // the body leaves that field unchanged.
        if (clearLaunch) body.put("daily_launch_limit", JSONObject.NULL) else launchLimit?.let { body.put("daily_launch_limit", it) }
        if (clearSchedule) { body.put("block_from", JSONObject.NULL); body.put("block_to", JSONObject.NULL) }
        else { blockFrom?.let { body.put("block_from", it) }; blockTo?.let { body.put("block_to", it) } }
        // Clearing days sends an empty array and stores null locally. Given days are stored
        // comma-joined, e.g. [1, 3, 5] becomes "1,3,5".
        if (clearDays) body.put("block_days", org.json.JSONArray()) else blockDays?.let { body.put("block_days", org.json.JSONArray(it)) }
        api.execute(HttpRequest("PATCH", "/apps/$id/settings", body.toString()))
    }

    /** Categoria di un'app: si salva sulla riga installata del suo package (da lì la UI la legge) e sul server. */
    suspend fun setCategory(appId: String, category: String) = withContext<Unit>(Dispatchers.IO) {
        val a = db.apps().get(appId) ?: return@withContext
        val row = db.installedApps().all().find { it.packageId == a.packageId } ?: InstalledAppEntity(a.packageId, a.name)
        db.installedApps().upsertAll(listOf(row.copy(category = category)))
        api.execute(HttpRequest("PATCH", "/apps/$appId/settings", JSONObject().put("category", category).toString()))
    }
    /** Carica le app installate sul dispositivo. */
    suspend fun loadInstalledApps(ctx: Context) {
        InstalledAppsLoader.refresh(ctx, db)
    }
    /** Scarica dal server i metadati delle app installate (etichetta, icona, categoria, tipo) e li salva
     *  per package_id. Errori di parsing ignorati. */
    suspend fun enrichInstalledAppsFromServer() = withContext<Unit>(Dispatchers.IO) {
        // When offline this may be the last cached response. Null means nothing was ever synced.
        val body = fetch("/devices/installed-apps") ?: return@withContext
        try {
            val arr = JSONArray(body)
            val entities = ArrayList<InstalledAppEntity>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i); val pkg = o.optString("package_id")
                // Entries with a blank package id are skipped. The label falls back to the package
                // id, and kind defaults to "neutro".
                if (pkg.isNotBlank()) entities.add(InstalledAppEntity(pkg, o.optString("label").ifBlank { pkg },
                    o.optString("icon"), o.optString("category"), o.optString("category_label"), o.optString("kind", "neutro")))
            }
            // An empty result leaves the stored rows as they are.
            if (entities.isNotEmpty()) db.installedApps().upsertAll(entities)
        } catch (e: Exception) {
        }
    }

    companion object {
        /** Prefisso delle chiavi in cache delle risposte GET riuscite. */
        private const val CACHE = "http_cache:"
        /** Messaggio restituito quando una scrittura viene accodata offline. */
        private const val OFFLINE_MSG = "Sei offline: la modifica parte appena torna la connessione"
        private val installedCache = HashMap<BlockerDb, StateFlow<List<InstalledAppEntity>>>()
        private fun installedFor(db: BlockerDb): StateFlow<List<InstalledAppEntity>> = synchronized(installedCache) {
            installedCache.getOrPut(db) {
                db.installedApps().observe().stateIn(CoroutineScope(SupervisorJob() + Dispatchers.IO), SharingStarted.Eagerly, emptyList())
            }
        }
        fun get(ctx: Context) = BlockerRepository(BlockerDb.get(ctx))
    }
}
