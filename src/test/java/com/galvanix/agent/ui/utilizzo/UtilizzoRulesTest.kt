/*
 * Unit tests for the usage tab's pure rules: Item's per-period, per-hour and per-day metric
 * lookups, the descending comparator, and the period, duration and weekday formatters.
 */
package com.galvanix.agent.ui.utilizzo

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilizzoRulesTest {
    /**
     * hMs and hOpens hold values for hours 0 and 1 only. giorni maps a day to an array read as
     * time, opens and notifications.
     */
    private val item = UtilizzoViewModel.Item("Video", "com.video", ms = 5_400_000, opens = 7, notifs = 3, icon = "",
        hMs = listOf(0, 60_000), hOpens = listOf(1, 2), giorni = mapOf("2026-01-05" to longArrayOf(120_000, 4, 1)))

    @Test fun metricReadsThePeriodTheHourOrTheDay() {
        // Metric 0 is time, 1 is opens and 2 is notifications; an hour of -1 means the whole
        // period.
        assertEquals(listOf(5_400_000L, 7L, 3L), (0..2).map { item.metric(it, -1) })
        assertEquals(listOf(60_000L, 2L, 0L), (0..2).map { item.metric(it, 1) })
        // An hour past the end of the lists reads as 0 rather than failing.
        assertEquals(0L, item.metric(0, 23))
        // Metric 5 reads the same value as metric 2 for a day.
        assertEquals(listOf(120_000L, 4L, 1L, 1L), listOf(0, 1, 2, 5).map { item.metricGiorno(it, "2026-01-05") })
        assertEquals(0L, item.metricGiorno(0, "2026-01-06"))
        val other = item.copy(label = "Chat", pkg = "com.chat", ms = 60_000, opens = 9)
        assertEquals(listOf("com.chat", "com.video"),
            listOf(item, other).sortedWith(MetricDescendingComparator(-1, androidx.compose.runtime.mutableStateOf<SortKey>(1))).map { it.pkg })
    }

    @Test fun periodLabelsAndDurations() {
        val today = LocalDate.now().toString()
        assertEquals("Oggi", periodLabel("custom", today, today))
        // With no end, a start of yesterday reads Ieri. A missing start with an end set falls back
        // to Personalizzato.
        assertEquals("Ieri", periodLabel("custom", LocalDate.now().minusDays(1).toString(), null))
        assertEquals("Personalizzato", periodLabel("custom", null, "2026-01-05"))
        assertEquals("Settimana", periodLabel("week", null, null))
        assertEquals(listOf("0m", "59m", "1h 30m"), listOf(59_999L, 3_540_000L, 5_400_000L).map { fmt(it) })
        assertEquals(listOf("Lun", "5"), listOf(giornoBreve("2026-01-05"), giornoBreve("2026-01-05", short = true)))
    }
}
