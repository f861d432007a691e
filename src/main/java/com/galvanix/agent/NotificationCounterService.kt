package com.galvanix.agent

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import java.time.ZonedDateTime
import org.json.JSONArray
import org.json.JSONObject

/**
 * NotificationListenerService — conteggio notifiche ricevute per app.
 *
 * Conta ogni notifica postata (escluse le nostre, quelle "in corso" e quelle
 * silenziate), azzerando a ogni cambio di giorno locale. I conteggi sono
 * accumulati in SharedPreferences, totali e per ora del giorno.
 *
 * Richiede il permesso speciale "accesso notifiche" (concesso dall'utente nelle
 * Impostazioni di sistema). Senza, non riceve mai nulla.
 */
class NotificationCounterService : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        val pkg = sbn?.packageName ?: return
        if (pkg == packageName) return       // mai contare le nostre
        if (sbn.isOngoing) return             // ignora gli status "in corso" (musica, dialer, download…)
        // Silenziamento notifiche: nella lista -> cancella la notifica e NON la
        // conta. Cancellazione best-effort.
        if (BlockState.shouldSilence(pkg)) {
            // A failed cancel is ignored, and the notification is still not counted.
            try { cancelNotification(sbn.key) } catch (_: Exception) {}
            return
        }
        // A counting failure is only logged, so it never escapes the listener callback.
        try {
            increment(this, pkg)
        } catch (e: Exception) {
            Log.w(TAG, "conteggio notifica fallito: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "NotifCounter"
        private const val PREFS = "blocker_notif_counts"

        /**
         * The day key is the ISO local date in AgentClock.zone, so the daily reset follows that
         * zone.
         */
        private fun today(): String = ZonedDateTime.now(AgentClock.zone).toLocalDate().toString()

        private fun prefs(ctx: Context): SharedPreferences =
            ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        /** True se l'utente ha concesso l'accesso alle notifiche all'app. */
        fun hasPermission(ctx: Context): Boolean {
            val enabled = Settings.Secure.getString(
                ctx.contentResolver, "enabled_notification_listeners",
            ) ?: return false
            return enabled.contains(ctx.packageName)
        }

        /**
         * Serializes the read-modify-write of counts and hourly so concurrent notifications don't
         * lose increments.
         */
        @Synchronized
        private fun increment(ctx: Context, pkg: String) {
            val p = prefs(ctx)
            val today = today()
            // Cambio giorno -> azzera (un resoconto per giorno locale).
            if (p.getString("day", "") != today) {
                // Clears the previous day's counts and hourly data before this notification is
                // added.
                p.edit().clear().putString("day", today).apply()
            }
            val counts = JSONObject(p.getString("counts", "{}") ?: "{}")
            counts.put(pkg, counts.optInt(pkg, 0) + 1)
            val hourly = JSONObject(p.getString("hourly", "{}") ?: "{}")
            // A package seen for the first time gets 24 zero slots, indexed by local hour 0..23.
            val arr = hourly.optJSONArray(pkg) ?: JSONArray().apply { repeat(24) { put(0) } }
            val hour = ZonedDateTime.now(AgentClock.zone).hour
            // For example, a notification at 14:xx moves slot 14 from 2 to 3.
            arr.put(hour, arr.optInt(hour, 0) + 1)
            hourly.put(pkg, arr)
            p.edit().putString("counts", counts.toString()).putString("hourly", hourly.toString()).apply()
        }

        /** Conteggi di oggi {pkg: n} (vuoto se il giorno salvato e' vecchio). */
        fun countsForToday(ctx: Context): Map<String, Int> {
            val p = prefs(ctx)
            // A stale day reads as empty, though the old data stays stored until the next counted
            // notification.
            if (p.getString("day", "") != today()) return emptyMap()
            return try {
                val counts = JSONObject(p.getString("counts", "{}") ?: "{}")
                counts.keys().asSequence().associateWith { counts.optInt(it, 0) }
            } catch (_: Exception) { emptyMap() }
        }

        /** Distribuzione ORARIA di oggi {pkg: IntArray(24)} (h0..h23). Stessa
         *  finestra/azzeramento di countsForToday. */
        fun hourlyForToday(ctx: Context): Map<String, IntArray> {
            val p = prefs(ctx)
            if (p.getString("day", "") != today()) return emptyMap()
            return try {
                val hourly = JSONObject(p.getString("hourly", "{}") ?: "{}")
                hourly.keys().asSequence().mapNotNull { pkg ->
                    val arr = hourly.optJSONArray(pkg) ?: return@mapNotNull null
                    // Missing slots read as 0, so every array has exactly 24 entries.
                    pkg to IntArray(24) { i -> arr.optInt(i, 0) }
                }.toMap()
            } catch (_: Exception) { emptyMap() }
        }
    }
}
