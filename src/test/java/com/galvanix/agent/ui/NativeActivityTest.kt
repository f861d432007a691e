package com.galvanix.agent.ui

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galvanix.agent.Config
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.onboarding.OnboardingStore
import com.galvanix.agent.ui.onboarding.Passo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The launcher activity of an enrolled device, with the intent's extras. */
@RunWith(RobolectricTestRunner::class)
class NativeActivityTest : StandInScreenTest() {
    @Before fun enroll() {
        // check makes setup fail at once if enrollment does not succeed.
        check(runBlocking { AccountApi.enrollSelf(ctx) }.ok)
    }

    /**
     * setup() takes the activity through create, start and resume, with tab 1 and the route given
     * as extras.
     */
    private fun launch(route: String) = Robolectric.buildActivity(NativeActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, NativeActivity::class.java)
            .putExtra("tab", 1).putExtra("route", route)).setup()

    @Test fun routesOpenTheirScreensUnderTheirTitlesAndBackReturnsToTheTabs() {
        // Each route is paired with the tr key of the title its screen must show.
        val routes = listOf("soglia" to "ttl.soglia", "dispositivi" to "ttl.dispositivi", "profili" to "pro.titolo",
            "andamento:fila" to "an.titolo", "short-reel" to "ttl.shortReel", "cosa-siti" to "nr.titolo")
        for ((route, title) in routes) {
            val activity = launch(route)
            waitFor(tr(title))
            compose.onNodeWithContentDescription(tr("nav.indietro")).performClick()
            waitFor(tr("tab.blocco"))
            // Each activity is torn down before the next launch, so only one composition is
            // showing at a time.
            activity.pause().stop().destroy()
        }
    }

    /** Without a "tab" extra, the tab chosen in the settings ("start_tab") opens first. */
    @Test fun theSavedStartTabOpensFirst() {
        runBlocking { BlockerRepository.get(ctx).savePref("start_tab", "utilizzo") }
        Robolectric.buildActivity(NativeActivity::class.java, Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, NativeActivity::class.java)).setup()
        waitFor(tr("st.tabRapporto"))
    }

    @Test fun signingOutFromSettingsComesBackAtTheAccountStepAsAReturningUser() {
        // A tall display, so that the sign-out entry is laid out without scrolling.
        RuntimeEnvironment.setQualifiers("w400dp-h3000dp")
        launch("impostazioni")
        waitFor(tr("ttl.esci"))
        compose.onNodeWithText(tr("ttl.esci")).performClick()
        waitFor(tr("au.titoloAccedi"))
        assertFalse(Config.isEnrolled(ctx))
        assertFalse(Config.hasSession())
        val store = OnboardingStore(ctx)
        assertTrue(store.rientro && store.scelteInviate)
        assertEquals(Passo.ACCOUNT, store.passo)
    }
}
