package com.galvanix.agent

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Sensitive values (host, session/device token) are kept in an
 *  EncryptedSharedPreferences store (AES-256-GCM, key in the Android Keystore). */
object Config {
    // Default backend host.
    const val DEFAULT_HOST = "backend.example"
    // Days a device waits, after its removal is requested, before it leaves the account.
    const val REMOVAL_COOLDOWN_DAYS = 7

    @Volatile private var _prefs: android.content.SharedPreferences? = null

    // Held in memory; loaded and kept in sync by load()/saveSession()/saveAccess().
    @Volatile var BACKEND_HOST: String = DEFAULT_HOST
        private set
    @Volatile var API_TOKEN: String = ""
        private set
    @Volatile var SESSION: String = ""
        private set

    val httpBase get() = "https://$BACKEND_HOST"
    val wsBase get() = "wss://$BACKEND_HOST"

    private const val PREFS = "blocker_secure"
    private fun prefs(ctx: Context): android.content.SharedPreferences {
        _prefs?.let { return it }
        // _prefs is @Volatile, so the unlocked read above may return a finished store. The second
        // check here stops two threads that missed it from both building one.
        return synchronized(this) {
            _prefs ?: run {
                val app = ctx.applicationContext
                val masterKey = MasterKey.Builder(app)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
                // If the store cannot be opened, the raw file is wiped and rebuilt. Session,
                // token, enrollment and every other stored value are lost. A second failure is
                // thrown to the caller.
                val p = try {
                    createPrefs(app, masterKey)
                } catch (e: Exception) {
                    // Unreadable store: wipe it and create it again.
                    app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit()
                    createPrefs(app, masterKey)
                }
                _prefs = p
                p
            }
        }
    }

    private fun createPrefs(app: Context, masterKey: MasterKey) =
        EncryptedSharedPreferences.create(
            app, PREFS, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

    fun load(ctx: Context) {
        val p = prefs(ctx)
        // getString is a platform call and may still yield null despite the default, so the elvis
        // keeps the field non-null.
        BACKEND_HOST = p.getString("backend_host", DEFAULT_HOST) ?: DEFAULT_HOST
        // Replace an obsolete ":8000" host with the default.
        if (BACKEND_HOST.contains(":8000") || BACKEND_HOST == "203.0.113.10:8000")
            BACKEND_HOST = DEFAULT_HOST
        // Replace the legacy host with the default and persist the change.
        if (BACKEND_HOST == "legacy.example") {
            BACKEND_HOST = DEFAULT_HOST
            p.edit().putString("backend_host", DEFAULT_HOST).apply()
        }
        API_TOKEN = p.getString("api_token", "") ?: ""
        SESSION = p.getString("session", "") ?: ""
    }

    /** Persists the host and the session. */
    fun saveSession(ctx: Context, host: String, session: String) {
        // apply() writes to disk in the background. The fields are set after the edit is queued,
        // so another thread can briefly read the old host or session.
        prefs(ctx).edit().putString("backend_host", host).putString("session", session).apply()
        BACKEND_HOST = host
        SESSION = session
    }

    /** Persists the host and the API token. */
    fun saveAccess(ctx: Context, host: String, token: String) {
        prefs(ctx).edit().putString("backend_host", host).putString("api_token", token).apply()
        BACKEND_HOST = host
        API_TOKEN = token
    }

    /**
     * An empty SESSION means no session, because load() and the field default both use "".
     */
    fun hasSession() = SESSION.isNotEmpty()
    fun isEnrolled(ctx: Context): Boolean = prefs(ctx).getBoolean("enrolled", false)
    fun setEnrolled(ctx: Context, v: Boolean) = prefs(ctx).edit().putBoolean("enrolled", v).apply()

    // Persisted sync result: server time and anchor
    fun saveSync(ctx: Context, serverMs: Long, anchor: Long) =
        prefs(ctx).edit().putLong("sync_server_ms", serverMs).putLong("sync_anchor", anchor).apply()
    /**
     * 0 means no sync has been saved yet. The same applies to the anchor and bridge values.
     */
    fun syncServerMs(ctx: Context): Long = prefs(ctx).getLong("sync_server_ms", 0L)
    fun syncAnchor(ctx: Context): Long = prefs(ctx).getLong("sync_anchor", 0L)

    // ── Clock bridge: last persisted wall-clock / auth time pair ──
    fun saveBridge(ctx: Context, wallMs: Long, authMs: Long) =
        prefs(ctx).edit()
            .putLong("bridge_wall", wallMs)
            .putLong("bridge_auth", authMs).apply()
    fun bridgeWall(ctx: Context): Long = prefs(ctx).getLong("bridge_wall", 0L)
    fun bridgeAuth(ctx: Context): Long = prefs(ctx).getLong("bridge_auth", 0L)

    // ── Daily time ranges as CSV ──
    fun saveTimeRanges(ctx: Context, csv: String) =
        prefs(ctx).edit().putString("time_ranges", csv).apply()
    fun timeRangesCsv(ctx: Context): String = prefs(ctx).getString("time_ranges", "") ?: ""

    // Objectives block flag (default true)
    fun saveObjectivesBlock(ctx: Context, v: Boolean) =
        prefs(ctx).edit().putBoolean("objectives_block", v).apply()
    fun objectivesBlock(ctx: Context): Boolean = prefs(ctx).getBoolean("objectives_block", true)

    // ── Boot counter and pending boot signal ──
    fun bootCount(ctx: Context): Int = prefs(ctx).getInt("boot_count", 0)
    fun saveBootCount(ctx: Context, n: Int) = prefs(ctx).edit().putInt("boot_count", n).apply()
    fun pendingBootSignal(ctx: Context): Int = prefs(ctx).getInt("pending_boot_signal", 0)
    fun setPendingBootSignal(ctx: Context, n: Int) = prefs(ctx).edit().putInt("pending_boot_signal", n).apply()

    fun saveTimezone(ctx: Context, id: String) = prefs(ctx).edit().putString("timezone", id).apply()

    // ── Profiles: profiles as JSON + profile range CSV ──
    fun saveProfilesJson(ctx: Context, json: String) = prefs(ctx).edit().putString("profiles_json", json).apply()
    fun profilesJson(ctx: Context): String? = prefs(ctx).getString("profiles_json", null)
    fun saveProfileRanges(ctx: Context, csv: String) = prefs(ctx).edit().putString("profile_ranges", csv).apply()
    fun profileRangesCsv(ctx: Context): String = prefs(ctx).getString("profile_ranges", "") ?: ""

    // ── Blocklist versions as CSV of "key=version" pairs ──
    fun saveBlocklistVersions(ctx: Context, csv: String) = prefs(ctx).edit().putString("blocklists", csv).apply()
    /**
     * Splits on commas, then on the first "=" only. "a=1,b=x=y" gives {a=1, b=x=y}. Pieces with no
     * "=" or an empty key are dropped. A repeated key keeps its last value.
     */
    fun blocklistVersions(ctx: Context): Map<String, String> =
        (prefs(ctx).getString("blocklists", "") ?: "").split(",")
            .mapNotNull { p -> p.split("=", limit = 2).takeIf { it.size == 2 && it[0].isNotEmpty() }?.let { it[0] to it[1] } }.toMap()
    fun timezone(ctx: Context): String? = prefs(ctx).getString("timezone", null)

    // ── Step objectives permission flag ──
    fun saveStepsGranted(ctx: Context, v: Boolean) = prefs(ctx).edit().putBoolean("steps_granted", v).apply()
    fun stepsGranted(ctx: Context): Boolean = prefs(ctx).getBoolean("steps_granted", false)

    // ── Home-screen widget snapshot ──
    fun saveWidgetState(ctx: Context, completion: Double, threshold: Double, met: Boolean) = prefs(ctx).edit()
        .putFloat("w_completion", completion.toFloat()).putFloat("w_threshold", threshold.toFloat())
        .putBoolean("w_met", met).apply()
    fun widgetCompletion(ctx: Context): Double = prefs(ctx).getFloat("w_completion", 0f).toDouble()
    fun widgetThreshold(ctx: Context): Double = prefs(ctx).getFloat("w_threshold", 80f).toDouble()
    // Widget hide-set: stat ids the user chose to hide. Empty = show all.
    fun hiddenStats(ctx: Context): Set<String> = prefs(ctx).getStringSet("stats_hidden", emptySet()) ?: emptySet()
    /**
     * The stored set should not be changed after this call, nor the one returned by hiddenStats,
     * since SharedPreferences may hold the same instance.
     */
    fun setHiddenStats(ctx: Context, s: Set<String>) = prefs(ctx).edit().putStringSet("stats_hidden", s).apply()
    /**
     * Defaults to met, so the widget shows no shortfall before any snapshot is saved.
     */
    fun widgetMet(ctx: Context): Boolean = prefs(ctx).getBoolean("w_met", true)

    // ── Goal reminder: toggle and time (default "20:00") ──
    fun goalReminder(ctx: Context): Boolean = prefs(ctx).getBoolean("goal_reminder", false)
    fun goalReminderTime(ctx: Context): String = prefs(ctx).getString("goal_reminder_time", "20:00") ?: "20:00"
    fun setGoalReminder(ctx: Context, on: Boolean, time: String) = prefs(ctx).edit()
        .putBoolean("goal_reminder", on).putString("goal_reminder_time", time).apply()

    // ── Shorts/Reels blocking toggles as CSV ──
    fun shortsBlock(ctx: Context): String = prefs(ctx).getString("shorts_block", "") ?: ""
    fun setShortsBlock(ctx: Context, csv: String) = prefs(ctx).edit().putString("shorts_block", csv).apply()

    // ── Language: stored choice, else "it" for an Italian locale, otherwise "en" ──
    fun language(ctx: Context): String {
        val p = prefs(ctx)
        var v = p.getString("language", null)
        if (v == null) {
            // The fallback is not persisted. If the system locale changes, the reported language
            // follows it until setLanguage is called.
            v = if (java.util.Locale.getDefault().language == "it") "it" else "en"
        }
        return v
    }
    fun setLanguage(ctx: Context, l: String) = prefs(ctx).edit().putString("language", l).apply()

    // ── Theme override (default "auto") ──
    fun theme(ctx: Context): String = prefs(ctx).getString("theme", "auto") ?: "auto"
    fun setTheme(ctx: Context, t: String) = prefs(ctx).edit().putString("theme", t).apply()

    // ── Exceptions: intervals, sites and keywords as CSV ──
    fun saveIntervals(ctx: Context, csv: String) = prefs(ctx).edit().putString("intervals", csv).apply()
    fun intervalsCsv(ctx: Context): String = prefs(ctx).getString("intervals", "") ?: ""

    fun saveSites(ctx: Context, perm: String, cond: String, kwPerm: String, kwCond: String) = prefs(ctx).edit()
        .putString("sites_perm", perm).putString("sites_cond", cond)
        .putString("kw_perm", kwPerm).putString("kw_cond", kwCond).apply()
    fun sitesPermCsv(ctx: Context): String  = prefs(ctx).getString("sites_perm", "") ?: ""
    fun sitesCondCsv(ctx: Context): String  = prefs(ctx).getString("sites_cond", "") ?: ""
    fun kwPermCsv(ctx: Context): String = prefs(ctx).getString("kw_perm", "") ?: ""
    fun kwCondCsv(ctx: Context): String = prefs(ctx).getString("kw_cond", "") ?: ""

    // Pseudonymous device id: "android-" + first 12 hex chars of md5(ANDROID_ID).
    fun deviceIdHash(ctx: Context): String {
        // Without an ANDROID_ID every such device hashes "unknown" and shares one id.
        val aid = android.provider.Settings.Secure.getString(
            ctx.contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: "unknown"
        val md5 = java.security.MessageDigest.getInstance("MD5")
            .digest(aid.toByteArray()).joinToString("") { "%02x".format(it) }
        // 12 hex chars keep 48 bits of the digest.
        return "android-" + md5.take(12)
    }
}
