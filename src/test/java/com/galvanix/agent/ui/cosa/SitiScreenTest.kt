package com.galvanix.agent.ui.cosa

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.ui.ScreenTest
import com.galvanix.agent.ui.i18n.tr
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The sites side of "what to block", in a class of its own: under Robolectric, a second
 * CosaBloccareScreen in the same process never gets idle.
 */
@RunWith(RobolectricTestRunner::class)
class SitiScreenTest : ScreenTest() {

    /** "cosa-siti": a ready-made list adds its sites; two picked with a long press move to "until goals" at once. */
    @Test fun presetSitesAddedThenMovedInBulk() {
        show {
            val vm: CosaBloccareViewModel = viewModel()
            // As BlockerApp opens "cosa-siti".
            LaunchedEffect(Unit) { vm.setKind(1) }
            CosaBloccareScreen(vm = vm, onOpenDettaglio = {}, onOpenBulk = {}, onBack = {}, onOpenGruppo = {})
        }
        waitFor { compose.onAllNodesWithText(tr("cb.presetAdulti")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(tr("cb.presetAdulti")).performClick()
        waitFor { compose.onAllNodesWithText("redtube.com").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(8, JSONObject(server("GET", "/sites")!!).getJSONArray("blacklist_permanent").length())

        compose.onNodeWithText("redtube.com").performScrollTo().performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNodeWithText("porn").performScrollTo().performClick()
        compose.onNodeWithText(tr("cb.selezionate", 2)).assertExists()
        compose.onNodeWithText(tr("cb.finoObiettivi")).performClick()
        waitFor { JSONObject(server("GET", "/sites")!!).optJSONArray("blacklist_conditional")?.length() == 2 }
        val moved = JSONObject(server("GET", "/sites")!!).getJSONArray("blacklist_conditional")
        assertEquals(setOf("redtube.com", "porn"), (0 until 2).map { moved.getJSONObject(it).getString("domain") }.toSet())
    }
}
