package com.galvanix.agent

import android.content.Context
import java.time.ZonedDateTime
import org.json.JSONObject

/** Contatori del giorno locale (AgentClock.zone) tenuti in SharedPreferences: i motivi di
 *  apertura scelti sullo schermo di attrito, per app. Si azzerano a ogni cambio di giorno. */
object DayCounters {
    private const val PREFS = "blocker_day_counters"

    /** Motivi di apertura, nell'ordine in cui lo schermo di attrito li propone. */
    val REASONS = listOf("noia", "messaggio", "lavoro", "abitudine", "info", "altro")

    private fun today(): String = ZonedDateTime.now(AgentClock.zone).toLocalDate().toString()

    /** Registra un'apertura di [pkg] oggi con il motivo [reason]. */
    @Synchronized
    fun intent(ctx: Context, pkg: String, reason: String) {
        val p = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val today = today()
        val intents = if (p.getString("day", "") == today) JSONObject(p.getString("intents", "{}") ?: "{}") else JSONObject()
        val byReason = intents.optJSONObject(pkg) ?: JSONObject()
        byReason.put(reason, byReason.optInt(reason, 0) + 1)
        intents.put(pkg, byReason)
        p.edit().putString("day", today).putString("intents", intents.toString()).apply()
    }

    /** Motivi di oggi {pkg: {motivo: n}}; vuoto se il giorno salvato è vecchio. */
    fun intentsForToday(ctx: Context): Map<String, Map<String, Int>> {
        val p = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (p.getString("day", "") != today()) return emptyMap()
        val intents = JSONObject(p.getString("intents", "{}") ?: "{}")
        return intents.keys().asSequence().associateWith { pkg ->
            val r = intents.getJSONObject(pkg)
            r.keys().asSequence().associateWith { r.optInt(it, 0) }
        }
    }
}
