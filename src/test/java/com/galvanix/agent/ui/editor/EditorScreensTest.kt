/*
 * Drives the goal editor, focus and app detail screens under Robolectric and checks each change by
 * reading the backend back through server(...). The first test models navigation with a
 * snapshot-state route: each screen's onDone sets it to null, which shows the "list" text and lets
 * waitFor see that the screen has finished. The other tests first create their data on the backend
 * with a POST. They then compose a single screen by the returned id. A save refused by the server
 * is provoked by swapping in an unusable session through Config.saveSession and restoring the
 * saved one afterwards.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.galvanix.agent.Config
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.ui.ScreenTest
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorScreensTest : ScreenTest() {
    /**
     * Parses a fresh /conditions reply on every call, so each assertion sees the server's state
     * after the screen's last write.
     */
    private fun conditions() = JSONObject(server("GET", "/conditions")!!)

    /** "nuovo-obiettivo" and "edit-obiettivo:<id>", as BlockerApp routes them: create, edit, delete a goal. */
    @Test fun goalIsCreatedEditedAndDeleted() {
        // Snapshot state, so assigning route from the test or from onDone recomposes the when
        // below.
        var route by mutableStateOf<String?>("nuovo-obiettivo")
        show {
            // Any route other than null and the create route is treated as an edit route, and its
            // prefix is stripped to give the goal id.
            when (val r = route) {
                null -> Text("list")
                "nuovo-obiettivo" -> NuovoObiettivoScreen(onDone = { route = null })
                else -> ModificaObiettivoScreen(r.removePrefix("edit-obiettivo:"), onDone = { route = null })
            }
        }
        // The first editable field of the create screen receives the label; the test depends on
        // that field order.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Leggere")
        compose.onNodeWithText(tr("oe.crea")).performScrollTo().performClick()
        // onDone sets route to null, so this returns only once the create request has finished and
        // the editor has closed.
        waitFor { route == null }
        // Index 0 holds the new goal because the test expects it to be the only condition; the
        // delete check at the end counts zero again.
        val goal = conditions().getJSONArray("conditions").getJSONObject(0)
        // No category was picked, so the type asserted here is the one the create screen saves by
        // default.
        assertEquals("Leggere" to "studio", goal.getString("label") to goal.getString("type"))

        // Reopens the same goal through the edit route, using the id the server assigned.
        route = "edit-obiettivo:" + goal.getString("id")
        // The label appearing shows the editor has loaded the goal, so the category tap below acts
        // on loaded data.
        waitFor { compose.onAllNodesWithText("Leggere").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(tr("ocat.lettura")).performClick()
        // A save the server refuses (the session has expired) keeps the editor open and says so.
        val session = Config.SESSION
        // Keeps the host and replaces only the session value, so the save reaches the same server
        // and is refused.
        Config.saveSession(ctx, Config.BACKEND_HOST, "expired")
        compose.onNodeWithText(tr("gen.salva")).performScrollTo().performClick()
        waitFor { compose.onAllNodesWithText(tr("sys.errore")).fetchSemanticsNodes().isNotEmpty() }
        // The route is unchanged, which proves onDone was not called on the failed save.
        assertEquals("edit-obiettivo:" + goal.getString("id"), route)
        Config.saveSession(ctx, Config.BACKEND_HOST, session)
        compose.onNodeWithText(tr("gen.salva")).performScrollTo().performClick()
        waitFor { route == null }
        // The type moves from "studio" to "lettura" only after the retried save with the restored
        // session.
        assertEquals("lettura", conditions().getJSONArray("conditions").getJSONObject(0).getString("type"))

        // Opening the editor a third time; deleting calls onDone only after the server has removed
        // the goal.
        route = "edit-obiettivo:" + goal.getString("id")
        compose.onNodeWithText(tr("oe.elimina")).performScrollTo().performClick()
        waitFor { route == null }
        assertEquals(0, conditions().getJSONArray("conditions").length())
    }

    /** "edit-obiettivo:<id>" on a step goal: the editor shows the steps field, not the timer's. */
    @Test fun stepGoalOpensWithItsStepsField() {
        // A step goal (source "steps", threshold 8000) is created directly on the server so the
        // editor loads it by id.
        val id = JSONObject(server("POST", "/conditions", JSONObject().put("type", "sport").put("source", "steps")
            .put("label", "Camminare").put("threshold", 8000))!!).getString("id")
        show { ModificaObiettivoScreen(id, onDone = {}) }
        waitFor { compose.onAllNodesWithText("Camminare").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(tr("oe.passiGiorno")).assertExists()
        // Zero nodes carry the oe.costo text, so that field is absent for a step goal.
        assertEquals(0, compose.onAllNodesWithText(tr("oe.costo")).fetchSemanticsNodes().size)
    }

    /** "focus": a 25-minute session on a profile starts on the server. */
    @Test fun focusStartsOnTheChosenProfile() {
        // The profile exists before the screen is composed, so the focus screen lists it.
        val profile = JSONObject(server("POST", "/profiles", JSONObject().put("name", "Studio"))!!).getString("id")
        var done by mutableStateOf(false)
        show { FocusScreen(onDone = { done = true }) }
        waitFor { compose.onAllNodesWithText("Studio").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Studio").performClick()
        // The start button is found by its label formatted with 25, the session length in minutes.
        compose.onNodeWithText(tr("fo.bloccaPer", 25)).performScrollTo().performClick()
        waitFor { done }
        // The active session must record condition_id "focus" and the id of the profile picked
        // above.
        val session = conditions().getJSONObject("active_session")
        assertEquals("focus" to profile, session.getString("condition_id") to session.getString("profile_id"))
    }

    /** "app:<id>": the category is written under the package that the screen reads it by. */
    @Test fun appCategoryIsSavedAndReadBack() {
        // The app is created on the server with package com.video.one; repo.pull() then copies it
        // into the local database the screen reads.
        val id = JSONObject(server("POST", "/apps", JSONObject().put("name", "VideoOne").put("package_id", "com.video.one")
            .put("list_type", "blacklist_permanent"))!!).getString("id")
        runBlocking { repo.pull() }
        show { AppDettaglioScreen(id, onDone = {}) }
        // The app is read from the database off the main thread: its rows come after the first frame.
        waitFor { compose.onAllNodesWithText(tr("cat.altro")).fetchSemanticsNodes().isNotEmpty() }
        // The category row is found by its current value cat.altro; tapping it offers the choices
        // and cat.social is picked.
        compose.onNodeWithText(tr("cat.altro")).performClick()
        compose.onNodeWithText(tr("cat.social")).performClick()
        // The local check matches the row by packageId, so it passes only if the category is
        // written under the app's package.
        waitFor { runBlocking { BlockerDb.get(ctx).installedApps().all() }.any { it.packageId == "com.video.one" && it.category == "social" } }
        compose.onNodeWithText(tr("cat.social")).assertExists()
        // The server copy is polled separately because the upload may end after the local write.
        waitFor { JSONObject(server("GET", "/apps/$id")!!).optString("category") == "social" }
    }
}
