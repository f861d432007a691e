package com.galvanix.agent.ui.blocco

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.ui.editor.formatMinuti
import com.galvanix.agent.ui.editor.parseMinuti
import com.galvanix.agent.ui.i18n.tr
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the Block tab's rows and the block editor rest on. */
class RegoleTest {
    private val app = AppEntity(id = "a", name = "YouTube", packageId = "com.yt", platform = "android",
        listType = "blacklist_permanent", dailyLimitMinutes = 30, dailyLaunchLimit = 5, attrito = true,
        attritoSecondi = 4, silenceNotifications = true, blockFrom = "22:00", blockTo = "07:00")

    @Test fun otherRulesLeaveOutTheOneOfTheirSection() {
        val limite = tr("cb.nMin", 30); val avvii = tr("bl.maxAvvii", 5)
        val freno = tr("bl.freno", 4); val muto = tr("bl.notifMute")
        assertEquals(listOf("22:00–07:00", limite, avvii, freno, muto).joinToString(" · "), altreRegole(app, "sempre"))
        assertEquals(listOf(tr("bl.tagSempre"), "22:00–07:00", freno, muto).joinToString(" · "), altreRegole(app, "limite"))
        assertEquals(listOf(tr("bl.tagSempre"), limite, avvii, freno, muto).joinToString(" · "), altreRegole(app, "orario"))
        // A window needs both ends; an app with nothing else has no other rules.
        assertEquals("", altreRegole(AppEntity(id = "b", name = "X", packageId = "x", platform = "android",
            listType = "blacklist_conditional", blockFrom = "22:00"), "obiettivi"))
    }

    @Test fun toggleAddsThenRemoves() {
        assertEquals(setOf("a", "b"), toggle(setOf("a"), "b"))
        assertEquals(setOf("a"), toggle(setOf("a", "b"), "b"))
    }

    @Test fun minutesParseAndFormat() {
        assertEquals(450, parseMinuti(" 07:30 "))
        assertEquals(null, parseMinuti("7"))
        assertEquals(null, parseMinuti("ab:10"))
        // Out of range: no such time of day.
        assertEquals(null, parseMinuti("24:00"))
        assertEquals(null, parseMinuti("07:60"))
        assertEquals("07:30", formatMinuti(450))
        // An end past midnight wraps: 23:30 + 90 minutes shows as 01:00.
        assertEquals("01:00", formatMinuti(23 * 60 + 30 + 90))
    }
}
