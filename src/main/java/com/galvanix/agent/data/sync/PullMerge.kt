/*
 * Downloads apps, sites, conditions, behaviours and config from the backend through BackendApi GET
 * calls and merges each set into the local BlockerDb, by id or, for config, by key. pull calls the
 * five endpoints in a fixed order, and each endpoint that answers gets its own merge method, whose
 * PullReport counts are summed with the plus operator. Every merge reads the whole local table
 * first and upserts server records as 'synced', unless the local copy has a sync_state other than
 * 'synced'. For everything except config, it then hard-deletes local 'synced' rows whose id is
 * missing from the response.
 */
package com.galvanix.agent.data.sync

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.BehaviourEntity
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.ConditionEntity
import com.galvanix.agent.data.ConfigEntity
import com.galvanix.agent.data.SiteEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Pull & merge dell'agente Android: scarica lo stato dal backend (app e siti
 * raggruppati per tipo di lista) e lo fonde in locale per id. Un record con modifiche
 * locali pendenti (sync_state != 'synced') NON viene mai sovrascritto dal pull.
 * I record rimossi lato backend (assenti dalla risposta) e ancora 'synced' vengono
 * cancellati in locale, così la cache segue lo stato server.
 */
class PullMerge(
    private val db: BlockerDb,
    private val api: BackendApi,
    private val now: () -> Long = { System.currentTimeMillis() },
) {

    /** Scarica e fonde tutte le regole. */
    suspend fun pull(): PullReport {
        // Starts from zero counts; each merged endpoint adds its report, so an endpoint whose get
        // returns null adds nothing and leaves its table untouched.
        var total = PullReport(0, 0, 0)

        get("/apps")?.let {
            // Apps arrive as an object whose keys are list types, each holding an array of app
            // objects; a malformed body makes the JSONObject constructor throw JSONException,
            // which is not caught here and stops the remaining endpoints.
            val sections = JSONObject(it)
            total += mergeApps(sections)
        }
        get("/sites")?.let {
            val sections = JSONObject(it)
            total += mergeSites(sections)
        }
        get("/conditions")?.let {
            // Conditions come wrapped in an object under the "conditions" key, unlike behaviours
            // below, which arrive as a bare top-level array.
            val response = JSONObject(it)
            total += mergeConditions(response)
        }
        get("/behaviours")?.let {
            val arr = JSONArray(it)
            total += mergeBehaviours(arr)
        }
        get("/config")?.let { total += mergeConfig(JSONObject(it)) }

        // Example: apps (3,1,0) plus sites (2,0,1) plus nothing else gives upserted 5, removed 1,
        // preserved 1.
        return total
    }

    // Returns null whenever ok is false, so callers skip the merge; an ok response whose body is
    // null also yields null.
    private suspend fun get(path: String): String? {
        val r = api.execute(HttpRequest("GET", path))
        return if (r.ok) r.body else null
    }

    /**
     * Scarica e fonde solo le condizioni. Restituisce il corpo grezzo della risposta,
     * o null se la richiesta non è andata a buon fine.
     */
    suspend fun pullConditions(): String? {
        // Unlike pull, the PullReport of this merge is discarded and the raw response text goes
        // back to the caller.
        val resp = get("/conditions") ?: return null
        mergeConditions(JSONObject(resp))
        return resp
    }

    private suspend fun mergeApps(sections: JSONObject): PullReport {
        // The snapshot is taken before any upsert, so the deletion pass judges sync_state as it
        // stood when this merge began.
        val localById = db.apps().all().associateBy { it.id }
        // Ids are collected across every list type; an id listed under two list types is upserted
        // and counted once per occurrence.
        val serverIds = HashSet<String>()
        var u = 0; var d = 0; var s = 0
        // Keys whose value is not an array are skipped by optJSONArray.
        for (listType in sections.keys()) {
            val arr = sections.optJSONArray(listType) ?: continue
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val id = o.getString("id")
                serverIds += id
                val local = localById[id]
                // A local record with pending changes is kept and counted as preserved; its id is
                // still added to serverIds, so the deletion pass leaves it alone too.
                if (local != null && local.syncState != "synced") { s++; continue }
                db.apps().upsert(parseApp(o, listType)); u++
            }
        }
        // Only 'synced' rows absent from the response are deleted, so an empty {} response removes
        // every synced app. Example: local {a synced, b pending}, server {} gives removed 1, and b
        // stays without being counted.
        for (loc in localById.values) {
            if (loc.id !in serverIds && loc.syncState == "synced") {
                db.apps().hardDelete(loc.id); d++
            }
        }
        return PullReport(u, d, s)
    }

    // attrito_secondi falls back to 3 both when the key is missing and when it is JSON null;
    // block_days [1,3,5] is stored as the text "1,3,5", and a missing array stays null.
    private fun parseApp(o: JSONObject, listType: String) = AppEntity(
        id = o.getString("id"),
        name = o.optString("name"),
        packageId = o.optString("package_id"),
        platform = o.optString("platform", "android"),
        listType = listType,
        dailyLimitMinutes = o.intOrNull("daily_limit_minutes"),
        dailyLaunchLimit = o.intOrNull("daily_launch_limit"),
        attrito = o.optBoolean("attrito", false),
        attritoSecondi = if (o.isNull("attrito_secondi")) 3 else o.optInt("attrito_secondi", 3),
        silenceNotifications = o.optBoolean("silence_notifications", false),
        blockFrom = o.stringOrNull("block_from"),
        blockTo = o.stringOrNull("block_to"),
        blockDays = o.optJSONArray("block_days")?.let { a ->
            (0 until a.length()).joinToString(",") { a.getInt(it).toString() }
        },
        syncState = "synced", updatedAt = now(), deleted = false,
    )

    // Same flow as mergeApps; kind defaults to "domain" and updatedAt is stamped with now() at
    // merge time, not taken from the server.
    private suspend fun mergeSites(sections: JSONObject): PullReport {
        val localById = db.sites().all().associateBy { it.id }
        val serverIds = HashSet<String>()
        var u = 0; var d = 0; var s = 0
        for (listType in sections.keys()) {
            val arr = sections.optJSONArray(listType) ?: continue
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val id = o.getString("id")
                serverIds += id
                val local = localById[id]
                if (local != null && local.syncState != "synced") { s++; continue }
                db.sites().upsert(
                    SiteEntity(
                        id = id, domain = o.optString("domain"),
                        kind = o.optString("kind", "domain"), listType = listType,
                        dailyLimitMinutes = o.intOrNull("daily_limit_minutes"),
                        syncState = "synced", updatedAt = now(),
                    ),
                )
                u++
            }
        }
        for (loc in localById.values) {
            if (loc.id !in serverIds && loc.syncState == "synced") {
                db.sites().hardDelete(loc.id); d++
            }
        }
        return PullReport(u, d, s)
    }

    private suspend fun mergeConditions(root: JSONObject): PullReport {
        // A missing or non-array "conditions" key counts as an empty list, which deletes every
        // 'synced' local condition.
        val arr = root.optJSONArray("conditions") ?: JSONArray()
        val localById = db.conditions().all().associateBy { it.id }
        val serverIds = HashSet<String>()
        var u = 0; var d = 0; var s = 0
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val id = o.getString("id")
            serverIds += id
            val local = localById[id]
            if (local != null && local.syncState != "synced") { s++; continue }
            // Absent fields take fixed defaults: weight 1.0, threshold 0.0, duration 30 minutes,
            // active true.
            db.conditions().upsert(
                ConditionEntity(
                    id = id, type = o.optString("type"), label = o.optString("label"),
                    weight = o.optDouble("weight", 1.0),
                    threshold = o.optDouble("threshold", 0.0),
                    currentValue = o.optDouble("current_value", 0.0),
                    durationMinutes = o.optInt("duration_minutes", 30),
                    pauseMinutes = o.optInt("pause_minutes", 0),
                    unlockRewardMinutes = o.optInt("unlock_reward_minutes", 0),
                    isActive = o.optBoolean("is_active", true),
                    syncState = "synced", updatedAt = now(),
                ),
            ); u++
        }
        for (loc in localById.values) {
            if (loc.id !in serverIds && loc.syncState == "synced") {
                db.conditions().hardDelete(loc.id); d++
            }
        }
        return PullReport(u, d, s)
    }

    private suspend fun mergeBehaviours(arr: JSONArray): PullReport {
        val localById = db.behaviours().all().associateBy { it.id }
        val serverIds = HashSet<String>()
        var u = 0; var d = 0; var s = 0
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val id = o.getString("id")
            serverIds += id
            val local = localById[id]
            if (local != null && local.syncState != "synced") { s++; continue }
            // trigger_value is kept as its JSON text, whether object, array or scalar, and becomes
            // "{}" when the key is absent; duration_minutes stays null when absent, unlike
            // conditions.
            db.behaviours().upsert(
                BehaviourEntity(
                    id = id, name = o.optString("name"),
                    triggerType = o.optString("trigger_type"),
                    triggerValueJson = o.opt("trigger_value")?.toString() ?: "{}",
                    durationMinutes = o.intOrNull("duration_minutes"),
                    message = o.optString("message"),
                    actionType = o.optString("action_type", "block_all"),
                    isActive = o.optBoolean("is_active", true),
                    syncState = "synced", updatedAt = now(),
                ),
            ); u++
        }
        // As with the other merges, a pending local behaviour missing from the server is kept.
        for (loc in localById.values) {
            if (loc.id !in serverIds && loc.syncState == "synced") {
                db.behaviours().hardDelete(loc.id); d++
            }
        }
        return PullReport(u, d, s)
    }

    private suspend fun mergeConfig(obj: JSONObject): PullReport {
        // Config is matched by key and never deleted, so keys the server drops stay in the local
        // table and removed is always 0.
        val localByKey = db.config().all().associateBy { it.key }
        var u = 0; var s = 0
        for (k in obj.keys()) {
            val local = localByKey[k]
            if (local != null && local.syncState != "synced") { s++; continue }
            // A JSON null value is stored as a null value; non-string values are stored through
            // optString as text, so 5 becomes "5".
            db.config().put(ConfigEntity(k, obj.stringOrNull(k), "synced", now()))
            u++
        }
        return PullReport(u, 0, s)
    }
}

// --- Helpers JSON tolérants (lecture défensive des champs nullables) ---

private fun JSONObject.intOrNull(k: String): Int? =
    if (has(k) && !isNull(k)) optInt(k) else null

/**
 * Absent keys and JSON null both map to Kotlin null rather than the empty string optString gives
 * for a missing key.
 */
private fun JSONObject.stringOrNull(k: String): String? =
    if (has(k) && !isNull(k)) optString(k) else null

/**
 * Adds the three counters field by field, which lets pull accumulate reports with +=.
 */
private operator fun PullReport.plus(o: PullReport): PullReport = PullReport(
    upserted = upserted + o.upserted,
    removed = removed + o.removed,
    preserved = preserved + o.preserved,
)
