/*
 * Exercises the statistics tab, the usage detail and the hidden-apps list. They are switched by
 * one snapshot-state route that both callbacks and tests set. Setup fixes the period preset to day
 * before composing, then uploads two apps' use today and one app's use three days back. That makes
 * period changes visible in totals: 40m for today, and 50m for the video app over the week. Order
 * on screen is checked by comparing node tops in root coordinates.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galvanix.agent.ui.StandInScreenTest
import com.galvanix.agent.data.BlockerDb
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The statistics tab, the usage detail and the hidden items, wired as BlockerApp wires them. */
@RunWith(RobolectricTestRunner::class)
class UtilizzoScreensTest : StandInScreenTest() {
    private var route by mutableStateOf<String?>(null)
    private val opened = ArrayList<String>()

    /** A day's usage as the app uploads it (BlockerService). */
    private fun upload(daysAgo: Long, vararg apps: Triple<String, Int, Int>) = call("POST", "/usage", JSONObject()
        .put("day", LocalDate.now().minusDays(daysAgo).toString())
        .put("apps", JSONArray(apps.map { (pkg, min, opens) -> JSONObject().put("package_id", pkg).put("foreground_ms", min * 60_000L).put("opens", opens) })))

    @Before fun usage() {
        // Reset at each setup because the detail test switches the preset to week, and composition
        // below reads it from the start.
        UsagePeriod.setPreset("day")
        upload(0, Triple("com.video", 30, 2), Triple("com.chat", 10, 9))
        upload(3, Triple("com.video", 20, 1))
        show {
            when (route) {
                "ut-detail" -> UtilizzoDetailScreen(onDone = { route = null }, onOpenApp = { opened += it })
                "stats-nascoste" -> StatsNascosteScreen()
                else -> StatisticheScreen(onOpenCosa = { opened += "cosa" }, onOpenDetail = { route = "ut-detail" })
            }
        }
        // com.chat only shows once the uploaded usage is loaded, so every test starts with the
        // list in place.
        waitFor("com.chat")
    }

    /**
     * The vertical position of the only node with this text; a smaller top means higher in the
     * list.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test fun appsSortByTheChosenMetricAndTheReportShowsThePeriod() {
        // Today: 30 + 10 minutes.
        compose.onNodeWithText("40m").assertExists()
        // Sorted by time, video's 30m sits above chat's 10m.
        assertTrue(top("com.video") < top("com.chat"))
        compose.onNodeWithText("aperture").performClick()
        compose.waitForIdle()
        // Sorted by opens, chat's 9 now beats video's 2.
        assertTrue(top("com.chat") < top("com.video"))
        compose.onNodeWithText("9 aperture").assertExists()

        compose.onNodeWithText("Rapporto").performClick()
        waitFor("di distrazioni")
        // The report's period is the same day: the row of three days ago stays out.
        compose.onNodeWithText("40m").assertExists()
    }

    /** With usage sync off the tab offers it, and its button turns it on as Privacy's switch does. */
    @Test fun syncRowTurnsUsageSyncOn() {
        compose.onNodeWithText("Solo questo telefono").assertExists()
        compose.onNodeWithText("Sincronizza").performClick()
        // optString also turns a boolean true into the text "true", so either form on the server
        // ends the wait.
        compose.waitUntil(10_000) { JSONObject(call("GET", "/config")!!).optString("usage_sync") == "true" }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Solo questo telefono").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun detailFollowsThePeriodAndOpensTheAppEditor() {
        compose.onNodeWithText("com.video").performClick()
        waitFor("30m")
        // Switching to the week adds the 20 minutes of three days ago: 30 + 20 = 50m. The shared
        // UsagePeriod must follow as well.
        compose.onNodeWithContentDescription("Seleziona periodo").performClick()
        compose.onNodeWithText("Settimana").performClick()
        waitFor("50m")
        assertEquals("week", UsagePeriod.api)

        compose.onNodeWithText("Aggiungi un limite").performClick()
        // onOpenApp fires with the stored app's id, and that id is then looked up in BlockerDb to
        // check its package.
        compose.waitUntil(10_000) { opened.isNotEmpty() }
        // The app is added to the list and its editor opened by its id.
        assertEquals("com.video", runBlocking { BlockerDb.get(ctx).apps().get(opened[0]) }?.packageId)
    }

    @Test fun hiddenAppLeavesTheListAndComesBack() {
        compose.onNodeWithText("com.chat").performClick()
        waitFor("Nascondi dalle statistiche")
        compose.onNodeWithText("Nascondi dalle statistiche").performClick()
        waitFor("com.video")
        // Once hidden, com.chat leaves the list while com.video stays.
        compose.onNodeWithText("com.chat").assertDoesNotExist()

        // Setting route shows StatsNascosteScreen directly. Mostra there unhides the only hidden
        // app and leaves the empty-list message.
        route = "stats-nascoste"
        waitFor("com.chat")
        compose.onNodeWithText("Mostra").performClick()
        waitFor("Nessuna app nascosta.")
        // Back on the statistics tab, com.chat is listed again.
        route = null
        waitFor("com.chat")
    }
}
