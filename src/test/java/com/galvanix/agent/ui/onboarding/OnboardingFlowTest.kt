/*
 * Checks onboarding in two ways. The first is a full run through NativeActivity against a
 * BackendStub on a free local port. The second is direct calls to Onboarding's step rules with a
 * fixed environment. Setup order matters: the fake keystore and the saved session pointing at the
 * server must exist before the activity starts. stdout is captured so that the verification code
 * the server prints can be read back. Taps go through tr keys, so the test follows whatever text
 * each key translates to rather than fixed strings.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.Config
import com.galvanix.agent.FakeAndroidKeyStore
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.NativeActivity
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.stub.BackendStub
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    /**
     * Holds all that println writes during a test; the real stream is kept in stdout so stop can
     * put it back.
     */
    private val printed = ByteArrayOutputStream()
    private val stdout = System.out

    @Before fun pointAtStandIn() {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, "127.0.0.1:${server.port}", "")
        // Autoflush is on, so each line the server prints is in printed before the test searches
        // it for the code.
        System.setOut(PrintStream(printed, true))
    }

    @After fun stop() {
        System.setOut(stdout)
        server.stop()
    }

    /**
     * The key is translated with its arguments before lookup. Scrolling comes first because the
     * button may sit below the fold of a long step, and waiting for idle lets the next step
     * compose before the next lookup.
     */
    private fun tap(key: String, vararg args: Any) {
        compose.onNodeWithText(tr(key, *args)).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /**
     * Waits up to ten seconds for any node with the translated text. waitUntil throws on timeout,
     * which fails the test at the step that did not appear.
     */
    private fun shows(key: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(tr(key))).fetchSemanticsNodes().isNotEmpty() }

    @Test fun newUserGoesFromTheLauncherThroughOnboardingToTheTabsEnrolledWithItsChoicesSent() {
        // One launcher entry for a social app's package, registered below for MAIN with the
        // LAUNCHER category. The app-choice step then has an installed app to list, and the social
        // distraction picked earlier preselects it.
        val launcher = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.instagram.android"; name = "Main"
                applicationInfo = ApplicationInfo().apply { packageName = "com.instagram.android" }
            }
        }
        shadowOf(ctx.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), listOf(launcher))
        // Built with the same launcher intent a tap on the home icon sends, and setup() runs it
        // through create, start and resume.
        val activity = Robolectric.buildActivity(NativeActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, NativeActivity::class.java)).setup().get()

        tap("onb.iniziamo")
        tap("onb.d.social"); tap("onb.avanti")
        tap("onb.ore.4"); tap("onb.avanti")
        tap("onb.s.studio"); tap("onb.avanti")
        tap("onb.avanti")            // the mirror (Robolectric grants usage access)
        tap("onb.avantiN", 1)        // the social app is already chosen
        tap("onb.avanti")            // the goal suggested for studying
        compose.onNodeWithText("Email").performTextInput("new@example.com")
        compose.onNodeWithText("Password").performTextInput("correct-horse-9")
        tap("au.creaAccount")
        shows("au.codice")
        // The server prints "code for <email> is <code>" on registration, drawing the code from
        // 100000..999999, so it always has six digits. The test pulls those digits from the
        // captured output and types them into the code field.
        val code = Regex("code for new@example.com is (\\d{6})").find(printed.toString())!!.groupValues[1]
        compose.onNodeWithText(tr("au.codice")).performTextInput(code)
        tap("au.conferma")
        shows("onb.accetto")
        tap("onb.accetto")
        tap("onb.nonOra")            // accessibility
        tap("onb.nonOra")            // overlay
        tap("onb.nonOra")            // battery
        tap("onb.inizia")

        // The finished flow starts the launcher activity again, which now opens the tabs.
        val again = shadowOf(activity).nextStartedActivity
        assertEquals(NativeActivity::class.java.name, again.component!!.className)
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a second activity by hand.
        Robolectric.buildActivity(NativeActivity::class.java, again).setup()
        shows("tab.blocco")
        assertTrue(Config.isEnrolled(ctx))
        // Reads back what onboarding sent, through the app's own repository and the enrolled
        // session. Both bodies are text, so the checks below are on raw JSON.
        val (apps, conditions) = runBlocking {
            val repo = BlockerRepository.get(ctx)
            repo.fetch("/apps")!! to repo.fetch("/conditions")!!
        }
        // The message argument is the whole apps body, so a failure shows what the server holds.
        // Both words must appear in it: the chosen package and the list type it was filed under.
        assertTrue(apps, apps.contains("com.instagram.android") && apps.contains("blacklist_conditional"))
        // The first stored goal is the studying one suggested after onb.s.studio.
        assertEquals("studio", JSONObject(conditions).getJSONArray("conditions").getJSONObject(0).getString("type"))
    }

    /** A returning user skips what only new users see, and a granted permission's step. */
    @Test fun returningUserSkipsNewUserStepsAndGrantedPermissions() {
        val store = OnboardingStore(ctx)
        // Session, accessibility, notifications and battery are granted here, while usage, overlay
        // and an added phone are not. Every step rule below decides from these flags plus the
        // store.
        val tutto = object : Onboarding.Ambiente {
            override val sessione = true; override val telefonoAggiunto = false; override val uso = false
            override val accessibilita = true; override val overlay = false; override val notifiche = true
            override val batteria = true
        }
        // As the expectations read, prossimo gives the first step, counting the given one, that
        // still applies. For a new user the welcome itself applies.
        assertEquals(Passo.BENVENUTO, Onboarding.prossimo(tutto, store, Passo.BENVENUTO))
        store.rientro = true
        assertEquals(Passo.ACCOUNT, Onboarding.prossimo(tutto, store, Passo.BENVENUTO))
        // Accessibility on: no consent, no accessibility step; overlay still missing.
        assertEquals(Passo.OVERLAY, Onboarding.prossimo(tutto, store, Passo.CONSENSO))
        // Notifications and battery are both granted, so from NOTIFICHE the next applicable step
        // is PRONTO.
        assertEquals(Passo.PRONTO, Onboarding.prossimo(tutto, store, Passo.NOTIFICHE))
        // null means there is no step to go back to from CONSENSO for this user.
        assertEquals(null, Onboarding.precedente(tutto, store, Passo.CONSENSO))
        assertFalse(Onboarding.applicabile(tutto, store, Passo.PROVA))
    }
}
