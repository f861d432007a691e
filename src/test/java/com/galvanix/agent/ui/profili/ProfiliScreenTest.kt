/*
 * Runs ProfiliScreen on a phone with one installed app. A profile is filled in, saved, and checked
 * field by field in the server's list, then deleted from the screen and checked gone both there
 * and on the server. waitFor takes a condition in this file, so each step waits on the server or
 * the UI reaching a state.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.galvanix.agent.ui.ScreenTest
import com.galvanix.agent.ui.i18n.tr
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfiliScreenTest : ScreenTest() {

    /** "profili", opened first on a fresh phone: a profile with an installed app, sites and keywords
     *  is created on the server, listed, and deleted. */
    @Test fun profileIsCreatedListedAndDeleted() {
        // Gives the screen one installed app to offer. Tapping its label selects it, which the
        // apps check below expects as the lone package.
        install("com.video.one", "VideoOne")
        show { ProfiliScreen() }
        waitFor { compose.onAllNodesWithText("VideoOne").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("VideoOne").performClick()
        // Text fields are picked by position among nodes with a set-text action, in the order
        // name, sites, keywords. A change to that order on screen breaks these three lines.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Studio")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("youtube.com, reddit.com")
        compose.onAllNodes(hasSetTextAction())[2].performTextReplacement("shorts")
        compose.onNodeWithText(tr("pro.salvaBtn")).performClick()
        waitFor { serverList("/profiles").length() == 1 }
        val p = serverList("/profiles").getJSONObject(0)
        assertEquals("Studio", p.getString("name"))
        // The comma-separated input comes back split and trimmed into a JSON array, in the typed
        // order.
        assertEquals("[\"youtube.com\",\"reddit.com\"]", p.getJSONArray("sites").toString())
        assertEquals("[\"shorts\"]", p.getJSONArray("keywords").toString())
        assertEquals("[\"com.video.one\"]", p.getJSONArray("apps").toString())

        waitFor { compose.onAllNodesWithText("Studio").fetchSemanticsNodes().isNotEmpty() }
        // onNodeWithText needs exactly one match, so this relies on the single saved profile
        // having the only act.elimina button.
        compose.onNodeWithText(tr("act.elimina")).performClick()
        waitFor { serverList("/profiles").length() == 0 }
        waitFor { compose.onAllNodesWithText(tr("pro.eliminato")).fetchSemanticsNodes().isNotEmpty() }
    }
}
