/*
 * Adds usage records to the UsageStatsManager shadow around today's midnight and checks that
 * UsageCollector sums today's foreground time per app.
 */
package com.galvanix.agent

import android.app.usage.UsageStatsManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

@RunWith(RobolectricTestRunner::class)
class UsageCollectorTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun sumsTodaysForegroundTimePerApp() {
        val usm = shadowOf(ctx.getSystemService(UsageStatsManager::class.java))
        // Midnight is taken in AgentClock.zone, which the collector uses to decide what counts as
        // today.
        val midnight = ZonedDateTime.now(AgentClock.zone).toLocalDate().atStartOfDay(AgentClock.zone).toInstant().toEpochMilli()
        // Each record gets a package, a foreground time and the first and last time it covers.
        fun stats(pkg: String, ms: Long, from: Long, to: Long) = usm.addUsageStats(UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName(pkg).setTotalTimeInForeground(ms)
                .setFirstTimeStamp(from).setLastTimeStamp(to).build())
        stats("com.yt", 60_000, midnight, midnight + 1)
        // Two records for the same app are added together: 60,000 + 30,000 = 90,000 ms.
        stats("com.yt", 30_000, midnight + 2, midnight + 3)
        // An app with zero foreground time does not appear.
        stats("com.idle", 0, midnight, midnight + 1)
        // This record ends one millisecond before midnight, so it belongs to yesterday and is left
        // out.
        stats("com.yesterday", 90_000, midnight - 86_400_000, midnight - 1)

        assertEquals(mapOf("com.yt" to 90_000L), UsageCollector.foregroundMsToday(ctx))
    }
}
