/*
 * Drives the goals tab through one long scenario: two goals are posted with call before the screen
 * is composed. The test then marks one goal done, starts and cancels a session, opens a goal for
 * editing and removes one. After each step it checks the shown counts and percentages and, where
 * it matters, the goal as call returns it. The edit callback appends to edited, so the tap on a
 * label can be checked by the id it passes.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galvanix.agent.ui.StandInScreenTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObiettiviTabScreenTest : StandInScreenTest() {
    @Test fun twoGoalsMarkOneDoneRunASessionEditAndDelete() {
        call("POST", "/conditions", JSONObject().put("id", "c1").put("type", "studio").put("label", "Studio").put("threshold", 2))
        call("POST", "/conditions", JSONObject().put("id", "c2").put("type", "lettura").put("label", "Lettura").put("threshold", 1))
        val edited = ArrayList<String>()
        show { ObiettiviTabScreen(onNuovoObiettivo = {}, onPermessi = {}, onEditObiettivo = { edited += it }, onFocus = {}) }
        waitFor("0 di 2 completati")
        compose.onNodeWithText("0%").assertExists()

        // Goals come by type: Lettura (c2) first.
        compose.onAllNodesWithContentDescription("Segna fatto")[0].performClick()
        waitFor("1 di 2 completati")
        compose.onNodeWithText("50%").assertExists()
        // call gives the body as text. Lettura's threshold is 1, so one tap brings its
        // current_value to exactly 1.0, which is one goal of two and the 50% shown above.
        assertEquals(1.0, JSONObject(call("GET", "/conditions/c2")!!).getDouble("current_value"), 0.0)

        // A session starts on the first goal still open, and is cancelled.
        compose.onNodeWithText("Avvia sessione").performClick()
        waitFor("In corso · Studio")
        compose.onNodeWithText("annulla").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("In corso · Studio").fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithText("Studio").performClick()
        assertEquals(listOf("c1"), edited)

        // Index 1 is the second togli in list order, which is Studio (c1). After it goes, one goal
        // remains and it is the completed one.
        compose.onAllNodesWithText("togli")[1].performClick()
        waitFor("1 di 1 completati")
        // in on a String is a substring test, so this passes when call gives null or a body that
        // lacks the text current_value.
        assertEquals(null, call("GET", "/conditions/c1")?.takeIf { "current_value" in it })
    }
}
