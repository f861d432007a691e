package com.galvanix.agent.ui.onboarding

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

/**
 * DATI REALI del telefono, raccolti alla vecchia maniera (UsageStats + i
 * pacchetti con un'icona nel launcher).
 *
 * Filtri d'esclusione:
 *  - sono ESCLUSI: settings, il launcher, la SystemUI, questa app e le altre
 *    "casa" (Home / MIUI-Xiaomi home / permission controller);
 *  - le app suggerite sono SOLO quelle con un'icona cliccabile (lanciabili),
 *    NON installate-e-basta.
 */
object DatiTelefono {

    data class AppUso(
        val pkg: String,
        val nome: String,
        val ms: Long,
        /// Categoria restituita da Onboarding.categoria (può essere null).
        val categoria: String?
    )

    data class Specchio(val ieriMs: Long, val settimanaMs: Long, val top: List<AppUso>)

    /** Inizio (00:00:00.000) del giorno relativo a `offsetGiorni` (0 = oggi). */
    private fun inizioGiorno(offsetGiorni: Int): Long {
        /**
         * Uses the device's default time zone, so day boundaries are local midnights.
         */
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        /**
         * Shifting after zeroing the time keeps whole-day steps; -1 gives yesterday 00:00, across
         * month or year ends too.
         */
        c.add(Calendar.DAY_OF_YEAR, offsetGiorni)
        return c.timeInMillis
    }

    /** Pacchetti da ESCLUDERE. */
    private fun esclusi(ctx: Context): Set<String> {
        val pm = ctx.packageManager
        val home = pm.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0
        ).map { it.activityInfo.packageName }
        // Launchers found via CATEGORY_HOME are joined to the fixed list, and the set drops
        // duplicates.
        return (home + listOf(
            ctx.packageName, "com.android.systemui", "android",
            "com.miui.home", "com.android.settings", "com.google.android.permissioncontroller"
        )).toSet()
    }

    /** I pacchetti con un'icona nel launcher = "installata e cliccabile". */
    private fun lanciabili(ctx: Context): Set<String> =
        ctx.packageManager
            .queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
            )
            .map { it.activityInfo.packageName }
            .toSet()

    /** Statistiche d'utilizzo aggregate tra [da, a] (ms). */
    private fun uso(ctx: Context, da: Long, a: Long): Map<String, Long> {
        val usm = ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // Any exception yields an empty map, so the totals show zero usage instead of failing.
        return try {
            usm.queryAndAggregateUsageStats(da, a).mapValues { it.value.totalTimeInForeground }
        } catch (_: Throwable) {
            emptyMap()
        }
    }

    /**
     * Falls back to the package name when the label can't be read.
     */
    internal fun nome(pm: PackageManager, pkg: String): String =
        try { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() } catch (_: Throwable) { pkg }

    /** Specchio reale: totale d'ieri, totale della settimana e le top-3 (media/giorno). */
    fun specchio(ctx: Context): Specchio {
        val pm = ctx.packageManager
        val esc = esclusi(ctx)
        val cliccabili = lanciabili(ctx)

        val ieri = uso(ctx, inizioGiorno(-1), inizioGiorno(0))
        // This window runs from midnight seven days ago to today's midnight, so it holds seven
        // full days.
        val settimana = uso(ctx, inizioGiorno(-7), inizioGiorno(0))

        // Tiene solo le app cliccabili e non escluse.
        fun filtra(m: Map<String, Long>) =
            m.filterKeys { it !in esc && it in cliccabili }

        val ieriF = filtra(ieri)
        val settF = filtra(settimana)

        // Media giornaliera = tempo settimanale / 7.
        val top = settF.entries.sortedByDescending { it.value }.take(3).map {
            // The average divides by 7: for example, 14h in the window gives 2h per day. The
            // category is left null here.
            AppUso(it.key, nome(pm, it.key), it.value / 7, null)
        }

        // Both totals count only the filtered apps.
        return Specchio(ieriF.values.sum(), settF.values.sum(), top)
    }

    /**
     * Le app SUGGERITE nel passo "App da mettere a utilizzo": SOLO i tuoi
     * software CLICCABILI (con un'icona nel launcher), NON i pacchetti di
     * sistema "rumorosi" (dialer/maps/camera/settings/phone/…). Ordinate per
     * tempo REALE d'utilizzo negli ultimi 7 giorni. Niente limite fisso.
     */
    fun appSuggerite(ctx: Context): List<AppUso> {
        val pm = ctx.packageManager
        val esc = esclusi(ctx)
        val tempi = uso(ctx, inizioGiorno(-7), System.currentTimeMillis())
        // Pacchetti di sistema "rumorosi" da NON proporre (anche se hanno
        // un'icona).
        val rumorosi = listOf(
            "dialer", "contacts", "messaging", "mms", "camera", "clock",
            "calculator", "settings", "maps", "phone", "incallui",
            "calendar", "gallery", "photos", "files", "documentsui"
        )
        // distinct() is needed because one app can expose several launcher activities.
        val cliccabili = pm.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
        ).map { it.activityInfo.packageName }.distinct()
        // The match is a substring of the package name, so any package containing "maps" is
        // dropped. Unused apps stay in the list with 0 ms.
        return cliccabili
            .filter { it !in esc && rumorosi.none { r -> it.contains(r) } }
            .map { pkg ->
                val info = try { pm.getApplicationInfo(pkg, 0) } catch (_: Throwable) { null }
                AppUso(
                    pkg,
                    info?.let { pm.getApplicationLabel(it).toString() } ?: pkg,
                    tempi[pkg] ?: 0L,
                    Onboarding.categoria(pkg, info)
                )
            }
            // Le più usate (più tempo, 7gg) in alto; a parità di tempo in ordine alfabetico.
            .sortedWith(compareByDescending<AppUso> { it.ms }.thenBy { it.nome.lowercase() })
    }

    /** Formatta ms come "3h 20m" (o "5m" sotto l'ora). */
    fun oreMinuti(ms: Long): String {
        // Truncates partial minutes: 12,000,000 ms is 200 min, shown as "3h 20m", and under 60,000
        // ms shows "0m".
        var min = ms / 60000
        val h = if (min >= 60) { val hh = min / 60; min %= 60; "${hh}h " } else ""
        return "${h}${min}m"
    }
}
