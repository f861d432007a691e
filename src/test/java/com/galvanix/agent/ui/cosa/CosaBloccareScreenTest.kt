package com.galvanix.agent.ui.cosa

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.ui.ScreenTest
import com.galvanix.agent.ui.editor.BulkEditScreen
import com.galvanix.agent.ui.i18n.tr
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CosaBloccareScreenTest : ScreenTest() {

    private fun install(pkg: String, label: String) {
        val app = ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
        shadowOf(ctx.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app } })
    }

    /** "cosa" then "bulk-edit", as BlockerApp pushes them: two apps picked and moved to "always" at once. */
    @Test fun twoAppsPickedAndMovedInBulk() {
        install("com.video.one", "VideoOne")
        install("com.social.two", "SocialTwo")
        var route by mutableStateOf("cosa")
        show {
            val vm: CosaBloccareViewModel = viewModel()
            if (route == "cosa") CosaBloccareScreen(vm = vm, onOpenDettaglio = { route = "app:$it" },
                onOpenBulk = { route = "bulk-edit" }, onBack = {}, onOpenGruppo = {})
            else BulkEditScreen(onDone = { route = "cosa" })
        }
        waitFor { compose.onAllNodesWithText("SocialTwo").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("VideoOne").performClick()
        compose.onNodeWithText("SocialTwo").performClick()
        compose.onNodeWithText(tr("nr.avanti", 2)).performClick()
        waitFor { route == "bulk-edit" }

        compose.onNodeWithText(tr("cb.sempre")).performClick()
        compose.onNodeWithText(tr("ad.applicaN", 2)).performClick()
        waitFor { route == "cosa" }
        waitFor { JSONObject(server("GET", "/apps")!!).optJSONArray("blacklist_permanent")?.length() == 2 }
        val moved = JSONObject(server("GET", "/apps")!!).getJSONArray("blacklist_permanent")
        assertEquals(setOf("com.video.one", "com.social.two"), (0 until 2).map { moved.getJSONObject(it).getString("package_id") }.toSet())
    }
}
