package com.galvanix.agent.ui.cosa

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.BlockState
import com.galvanix.agent.Config
import com.galvanix.agent.ui.ScreenTest
import com.galvanix.agent.ui.editor.BulkEditScreen
import com.galvanix.agent.ui.i18n.tr
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CosaBloccareScreenTest : ScreenTest() {

    /** "cosa" then "bulk-edit", as BlockerApp pushes them: two apps picked and moved to "always" at once. */
    @Test fun twoAppsPickedAndMovedInBulk() {
        install("com.video.one", "VideoOne")
        install("com.social.two", "SocialTwo")
        // Plain state that swaps CosaBloccareScreen for BulkEditScreen.
        var route by mutableStateOf("cosa")
        show {
            // viewModel() is called outside the if, so the same view model is kept when the route
            // switches back to "cosa".
            val vm: CosaBloccareViewModel = viewModel()
            if (route == "cosa") CosaBloccareScreen(vm = vm, onOpenDettaglio = { route = "app:$it" },
                onOpenBulk = { route = "bulk-edit" }, onBack = {}, onOpenGruppo = {})
            else BulkEditScreen(onDone = { route = "cosa" })
        }
        waitFor { compose.onAllNodesWithText("SocialTwo").fetchSemanticsNodes().isNotEmpty() }
        // Each tap selects an app, and the forward button's label then carries the count, 2.
        compose.onNodeWithText("VideoOne").performClick()
        compose.onNodeWithText("SocialTwo").performClick()
        compose.onNodeWithText(tr("nr.avanti", 2)).performClick()
        waitFor { route == "bulk-edit" }

        compose.onNodeWithText(tr("cb.sempre")).performClick()
        // The apply button's label also carries the count of selected apps.
        compose.onNodeWithText(tr("ad.applicaN", 2)).performClick()
        waitFor { route == "cosa" }
        // The push to the server doesn't happen at once, so this polls until the permanent list
        // holds both apps.
        waitFor { JSONObject(server("GET", "/apps")!!).optJSONArray("blacklist_permanent")?.length() == 2 }
        val moved = JSONObject(server("GET", "/apps")!!).getJSONArray("blacklist_permanent")
        assertEquals(setOf("com.video.one", "com.social.two"), (0 until 2).map { moved.getJSONObject(it).getString("package_id") }.toSet())
    }

    /** "gruppo:<name>": a group's rules are saved, and removing it switches it off. */
    @Test fun groupRulesSavedThenRemoved() {
        var round by mutableStateOf(0)
        // key(round) throws away GruppoScreen and builds it again after each onDone, which
        // discards its remembered state.
        show { key(round) { GruppoScreen("social", onDone = { round++ }) } }
        waitFor { compose.onAllNodesWithText(tr("ad.salva")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(tr("ad.salva")).performScrollTo().performClick()
        waitFor { round == 1 }
        val saved = JSONObject(server("GET", "/blocklists/social")!!)
        // Saving with the screen's defaults leaves the group enabled in "permanent" mode.
        assertEquals(true to "permanent", saved.getBoolean("enabled") to saved.getJSONObject("config").getString("mode"))

        waitFor { compose.onAllNodesWithText(tr("gr.togli")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(tr("gr.togli")).performScrollTo().performClick()
        waitFor { round == 2 }
        assertEquals(false, JSONObject(server("GET", "/blocklists/social")!!).getBoolean("enabled"))
    }

    /** "short-reel": turning one app's short videos on reaches the blocking state and the settings. */
    @Test fun shortVideosTurnedOnPerApp() {
        show { ShortReelScreen() }
        // The third toggle is tiktok's, as the assertion shows, and the first one is youtube's.
        compose.onAllNodes(isToggleable())[2].performClick()
        compose.waitForIdle()
        assertEquals(setOf("tiktok"), BlockState.shortsBlock)
        // Config keeps the set as one comma-joined string, so after the second toggle it is split
        // and compared as a set, since its order is not fixed.
        assertEquals("tiktok", Config.shortsBlock(ctx))
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitForIdle()
        assertEquals(setOf("tiktok", "youtube"), Config.shortsBlock(ctx).split(",").toSet())
    }
}
