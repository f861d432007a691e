package com.galvanix.agent.ui.blocco

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.LocalEnforcement
import com.galvanix.agent.ui.ScreenTest
import com.galvanix.agent.ui.editor.NuovoBloccoScreen
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BloccoScreenTest : ScreenTest() {

    /** Block tab and timed-block editor, joined as BlockerApp joins them (tab 1, "nuovo-blocco", "blocco:<id>"). */
    @Test fun timedBlockIsCreatedShownOnTheBlockTabAndDeleted() {
        // Snapshot state: setting it from a callback recomposes the content given to show, and
        // waitFor polls it.
        var route by mutableStateOf<String?>(null)
        show {
            when (val r = route) {
                // Callbacks this test doesn't follow are left as no-ops.
                null -> BloccoScreen(
                    onSoglia = {}, onImpegno = {}, onCosaBloccare = {}, onObiettivi = {},
                    onStatsNascoste = {}, onEditBlocco = { route = "blocco:$it" },
                    onOpenApp = {}, onPermessi = {},
                    onNuovoBlocco = { route = "nuovo-blocco" }, onOpenGruppo = {},
                    onUtDetail = {})
                "nuovo-blocco" -> NuovoBloccoScreen(onDone = { route = null })
                else -> NuovoBloccoScreen(onDone = { route = null }, editId = r.removePrefix("blocco:"))
            }
        }
        compose.onNodeWithText(tr("bl.nuovoBlocco")).performScrollTo().performClick()
        // The text fields are taken in the order they appear: the name first, then the start time.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Sera")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("22:00")
        compose.onNodeWithText(tr("nb.salva")).performScrollTo().performClick()
        // onDone sets route back to null, so this waits until the save has finished and the tab is
        // showing again.
        waitFor { route == null }

        val saved = serverList("/behaviours").getJSONObject(0)
        assertEquals("Sera" to "time_range", saved.getString("name") to saved.getString("trigger_type"))
        assertEquals("22:00", saved.getJSONObject("trigger_value").getString("from"))
        // The enforcement reads the block under the same trigger name: 22:00–07:00, every day.
        val spec = runBlocking { LocalEnforcement.snapshot(BlockerDb.get(ctx)) }.timeRanges.single()
        // 22 * 60 = 1320 and 7 * 60 = 420: the start and end of the block as minutes after
        // midnight.
        assertEquals(listOf(22 * 60, 7 * 60), spec.take(2))

        // Tapping the block's row opens it under a route that carries its server id.
        compose.onNodeWithText("Sera").performClick()
        waitFor { route == "blocco:" + saved.getString("id") }
        // useUnmergedTree finds the text inside its button; after this tap a second node with the
        // same text appears, and onLast() below taps that one.
        compose.onNodeWithText(tr("nb.elimina"), useUnmergedTree = true).performScrollTo().performClick()
        compose.onAllNodesWithText(tr("nb.elimina")).onLast().performClick()
        waitFor { route == null }
        // The deletion has reached the server.
        assertEquals(0, serverList("/behaviours").length())
        compose.onNodeWithText(tr("bl.nessunProgrammato")).assertExists()
    }

    /** Block tab: a tap opens an app's rules; a long press selects it, and the selection is removed. */
    @Test fun appRowOpensOnTapAndIsRemovedAfterLongPress() {
        val id = JSONObject(server("POST", "/apps", JSONObject().put("name", "VideoOne").put("package_id", "com.video.one")
            .put("list_type", "blacklist_permanent"))!!).getString("id")
        // The pull copies the app created on the server into Room, where BloccoScreen reads its
        // rows from.
        runBlocking { repo.pull() }
        var opened: String? = null
        show {
            BloccoScreen(onSoglia = {}, onImpegno = {}, onCosaBloccare = {}, onObiettivi = {}, onStatsNascoste = {},
                onEditBlocco = {}, onOpenApp = { opened = it }, onPermessi = {}, onNuovoBlocco = {},
                onOpenGruppo = {}, onUtDetail = {})
        }
        waitFor { compose.onAllNodesWithText("VideoOne").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("VideoOne").performClick()
        // onOpenApp receives the app's server id.
        assertEquals(id, opened)

        compose.onNodeWithText("VideoOne").performTouchInput { longClick() }
        // The button's label carries the number of selected apps, one here.
        compose.onNodeWithText(tr("bl.togli") + " (1)").performClick()
        // JSONObject.length() counts keys, so this waits until /apps answers with no list at all.
        waitFor { JSONObject(server("GET", "/apps")!!).length() == 0 }
        waitFor { compose.onAllNodesWithText("VideoOne").fetchSemanticsNodes().isEmpty() }
    }
}
