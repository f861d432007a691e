/*
 * Tests the profile tab, the progress screen and the streak sheet. They are switched by two
 * snapshot-state fields, so setting route or sheet from a test or from a callback recomposes what
 * is shown. Setup enrolls the account, then stores a goal and starts its session and posts today's
 * use of one app, before anything is composed. Each test reads those numbers back through the
 * screens.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.ui.StandInScreenTest
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile tab, the progress screen and the streak sheet, wired as BlockerApp wires them. */
@RunWith(RobolectricTestRunner::class)
class ProfiloScreensTest : StandInScreenTest() {
    private var route by mutableStateOf<String?>(null)
    private var sheet by mutableStateOf(false)
    private val opened = ArrayList<String>()

    @Before fun state() {
        // check throws if enrolling does not report ok, so no data is posted for an account that
        // failed to enroll.
        check(runBlocking { AccountApi.enrollSelf(ctx) }.ok)
        // A goal session today (30 minutes) and 40 minutes on an app.
        call("POST", "/conditions", JSONObject().put("id", "c1").put("type", "studio").put("threshold", 1).put("duration_minutes", 30))
        call("POST", "/conditions/c1/start")
        call("POST", "/usage", JSONObject().put("day", LocalDate.now().toString())
            .put("apps", JSONArray().put(JSONObject().put("package_id", "com.video").put("foreground_ms", 40 * 60_000L).put("opens", 3))))
        show {
            if (sheet) StreakScheda(onDismiss = { sheet = false }, onAndamento = { route = "andamento:fila" })
            // Copied to a local because a delegated property cannot be smart-cast after the null
            // check.
            val r = route
            if (r != null && r.startsWith("andamento:")) AndamentoScreen(r.removePrefix("andamento:"))
            else ProfiloScreen(onOpen = { opened += it; route = it })
        }
    }

    @Test fun profileShowsTheAccountAndItsRoutesReachTheirScreens() {
        waitFor("ada@example.com")
        waitFor("3 rinvii oggi")
        waitFor("attivo")
        // These two routes do not start with andamento:, so route changes but ProfiloScreen stays
        // on screen for the next taps.
        compose.onNodeWithText("Collega un altro dispositivo").performClick()
        compose.onNodeWithText("aggiungi un Garante").performClick()
        waitFor("giorno di fila")
        compose.onNodeWithText("giorno di fila").performClick()
        // onOpen both records the route and sets it. The last route starts with andamento:, so
        // AndamentoScreen opens with streak as its argument.
        assertEquals(listOf("dispositivi", "garante", "andamento:streak"), opened)
        // The streak view of the progress screen.
        waitFor("di fila")
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test fun progressShowsUsageDistractionAndGoals() {
        // Setting route straight away opens AndamentoScreen with uso, with no tap on the profile.
        route = "andamento:uso"
        // Today's 40 minutes: the month's daily average and the last 7 days'.
        waitFor("media")
        assertEquals(2, count("40m"))
        compose.onNodeWithText("Distrazione").performClick()
        waitFor("tocca un giorno")
        assertEquals(2, count("40m"))
        compose.onNodeWithText("Obiettivi").performClick()
        waitFor("in tutto")
        // The Obiettivi view shows the single 30-minute session once.
        assertEquals(1, count("30m"))
    }

    @Test fun streakSheetShowsTheRunAndLeadsToTheProgress() {
        // route already points at AndamentoScreen, so the sheet is composed over it rather than
        // over the profile.
        route = "andamento:none"
        sheet = true
        waitFor("1 giorno")
        compose.onNodeWithText("Andamento ›").performClick()
        // Both callbacks must have run: onDismiss clears sheet and onAndamento sets the route. The
        // wait fails after five seconds otherwise.
        compose.waitUntil(5_000) { !sheet && route == "andamento:fila" }
        waitFor("di fila")
    }
}
