/*
 * Builds an enforcement snapshot from the database and publishes it to the process-wide
 * BlockState. snapshot is a suspend function that reads apps, sites and active "block_all"
 * behaviours that are not deleted. It sorts them into sets and maps keyed by package id or domain.
 * It also turns trigger JSON into time-range and interval specs, kept both as int arrays and as
 * CSV strings. apply copies each field into BlockState, persists the two CSVs through Config, and
 * fires onChange last. refresh runs both in that order.
 */
package com.galvanix.agent.data

import android.content.Context
import com.galvanix.agent.BlockState
import com.galvanix.agent.Config
import com.galvanix.agent.Parsing
import org.json.JSONObject

/**
 * Lo snapshot dell'enforcement locale e la sua applicazione a BlockState.
 */
object LocalEnforcement {

    /** Legge app, siti e behaviour non cancellati dal DB e costruisce lo snapshot. */
    suspend fun snapshot(db: BlockerDb): EnforcementSnapshot {
        val apps = db.apps().all().filter { !it.deleted }
        val sites = db.sites().all().filter { !it.deleted }
        // Behaviours with any other action type, or inactive ones, take no part in enforcement.
        val behaviours = db.behaviours().all()
            .filter { !it.deleted && it.isActive && it.actionType == "block_all" }

        val whitelist = HashSet<String>()
        val blackPerm = HashSet<String>()
        val blackCond = HashSet<String>()
        val limits = HashMap<String, Int>()
        val launches = HashMap<String, Int>()
        val attrito = HashMap<String, Int>()
        val silence = HashSet<String>()
        val schedule = HashMap<String, IntArray>()
        for (a in apps) {
            // An app with an unmatched listType still gets its limits, friction, silence and
            // window below.
            when (a.listType) {
                "whitelist" -> whitelist += a.packageId
                "blacklist_permanent" -> blackPerm += a.packageId
                "blacklist_conditional" -> blackCond += a.packageId
            }
            // Null, zero or negative limits are left out, so a missing key means no limit.
            a.dailyLimitMinutes?.takeIf { it > 0 }?.let { limits[a.packageId] = it }
            a.dailyLaunchLimit?.takeIf { it > 0 }?.let { launches[a.packageId] = it }
            // Friction seconds are clamped, e.g. 0 becomes 1 and 45 becomes 30.
            if (a.attrito) attrito[a.packageId] = a.attritoSecondi.coerceIn(1, 30)
            if (a.silenceNotifications) silence += a.packageId
            appWindow(a)?.let { schedule[a.packageId] = it }
        }

        val sitesPerm = HashSet<String>()
        val sitesCond = HashSet<String>()
        val kwPerm = HashSet<String>()
        val kwCond = HashSet<String>()
        for (s in sites) {
            // Keyword entries keep their text in the domain field; every other kind counts as a
            // site.
            val isKeyword = s.kind == "keyword"
            when (s.listType) {
                "blacklist_permanent" -> (if (isKeyword) kwPerm else sitesPerm) += s.domain
                "blacklist_conditional" -> (if (isKeyword) kwCond else sitesCond) += s.domain
            }
        }

        val timeSpecs = ArrayList<IntArray>()
        val timeCsv = StringBuilder()
        val intervalSpecs = ArrayList<IntArray>()
        val intervalCsv = StringBuilder()
        for (b in behaviours) {
            // Malformed JSON falls back to an empty object, so the opt lookups below return their
            // defaults.
            val v = runCatching { JSONObject(b.triggerValueJson) }.getOrDefault(JSONObject())
            when (b.triggerType) {
                "time_range" -> {
                    // continue drops only this behaviour and moves to the next.
                    val from = Parsing.hhmmToMin(v.optString("from")) ?: continue
                    val toRaw = v.optString("to")
                    // "to" esplicito se presente, altrimenti from + durata
                    val to = (if (toRaw.isNotEmpty()) Parsing.hhmmToMin(toRaw)
                        else b.durationMinutes?.takeIf { it > 0 }?.let { (from + it) % 1440 })
                        ?: continue
                    val days = Parsing.daysMask(v.optJSONArray("days"))
                    timeSpecs += intArrayOf(from, to, days)
                    // The comma goes before the second and later entries only, so the CSV has no
                    // trailing separator.
                    if (timeCsv.isNotEmpty()) timeCsv.append(",")
                    timeCsv.append("$from:$to:$days")
                }
                "interval" -> {
                    val every = v.optInt("every_minutes", 0)
                    val hold = b.durationMinutes ?: 0
                    // Both values must be positive, e.g. every 60 with hold 10 gives "60:10".
                    if (every <= 0 || hold <= 0) continue
                    intervalSpecs += intArrayOf(every, hold)
                    if (intervalCsv.isNotEmpty()) intervalCsv.append(",")
                    intervalCsv.append("$every:$hold")
                }
            }
        }

        return EnforcementSnapshot(
            whitelist = whitelist,
            blacklistPermanent = blackPerm,
            blacklistConditional = blackCond,
            appLimits = limits,
            appSchedule = schedule,
            appLaunchLimits = launches,
            appAttritoSec = attrito,
            appSilence = silence,
            sitesPermanent = sitesPerm,
            sitesConditional = sitesCond,
            keywordsPermanent = kwPerm,
            keywordsConditional = kwCond,
            timeRanges = timeSpecs,
            intervals = intervalSpecs,
            timeRangesCsv = timeCsv.toString(),
            intervalsCsv = intervalCsv.toString(),
        )
    }

    /** Finestra oraria per-app → [from, to, daysMask], o null. */
    private fun appWindow(a: AppEntity): IntArray? {
        // Both bounds must parse, or the app has no per-app window.
        val from = Parsing.hhmmToMin(a.blockFrom) ?: return null
        val to = Parsing.hhmmToMin(a.blockTo) ?: return null
        return intArrayOf(from, to, daysMaskCsv(a.blockDays))
    }

    /** "0,1,2,3,4" (giorni 0..6) → bitmask; tutti i giorni se vuoto/illeggibile. */
    private fun daysMaskCsv(csv: String?): Int {
        // A null or blank CSV means all seven day bits, 127.
        if (csv.isNullOrBlank()) return 0b1111111
        var mask = 0
        for (part in csv.split(",")) {
            // Non-numeric parts and days outside 0..6 are ignored, e.g. "1,3" gives 0b1010 = 10,
            // while "9,x" leaves the mask at 0 and so falls back to every day.
            val d = part.trim().toIntOrNull() ?: continue
            if (d in 0..6) mask = mask or (1 shl d)
        }
        return if (mask == 0) 0b1111111 else mask
    }

    /** Scrive lo snapshot in BlockState e notifica il cambiamento. */
    fun apply(ctx: Context, s: EnforcementSnapshot) {
        BlockState.whitelist = s.whitelist
        BlockState.blacklistPermanent = s.blacklistPermanent
        BlockState.blacklistConditional = s.blacklistConditional
        BlockState.appLimits = s.appLimits
        BlockState.appSchedule = s.appSchedule
        BlockState.appLaunchLimits = s.appLaunchLimits
        BlockState.appAttritoSec = s.appAttritoSec
        BlockState.appSilence = s.appSilence
        BlockState.sitesPermanent = s.sitesPermanent
        BlockState.sitesConditional = s.sitesConditional
        BlockState.keywordsPermanent = s.keywordsPermanent
        BlockState.keywordsConditional = s.keywordsConditional
        BlockState.timeRangeBlocks = s.timeRanges
        BlockState.intervalBlocks = s.intervals
        // Only the CSV forms are persisted; the int-array forms live in BlockState alone.
        Config.saveTimeRanges(ctx, s.timeRangesCsv)
        Config.saveIntervals(ctx, s.intervalsCsv)
        // onChange runs after every field is written, so a listener sees the whole snapshot; with
        // no listener set, nothing happens.
        BlockState.onChange?.invoke()
    }

    /** snapshot + apply in un colpo solo. */
    suspend fun refresh(ctx: Context, db: BlockerDb) = apply(ctx, snapshot(db))
}
