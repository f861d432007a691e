package com.galvanix.agent

import android.app.usage.UsageStatsManager
import android.content.Context
import java.time.ZonedDateTime

/** Uso delle app di oggi letto da UsageStatsManager (serve l'accesso ai dati di utilizzo). */
object UsageCollector {

    /** Millisecondi in primo piano di oggi (dalla mezzanotte in AgentClock.zone), per pacchetto. */
    fun foregroundMsToday(ctx: Context): Map<String, Long> {
        val usm = ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val start = ZonedDateTime.now(AgentClock.zone).toLocalDate().atStartOfDay(AgentClock.zone)
            .toInstant().toEpochMilli()
        return usm.queryAndAggregateUsageStats(start, System.currentTimeMillis())
            .mapValues { it.value.totalTimeInForeground }
            .filterValues { it > 0 }
    }
}
