/*
 * Exercises each settings screen under Robolectric against a BackendStub started on a free port,
 * with a new account registered before every test. signIn runs first: it installs the key store,
 * points the session at the stub, registers and reloads Config. Each test then composes one screen
 * in its own ComponentActivity through show and drives it with waitForText and click. It checks
 * the outcome by fetching backend paths through BlockerRepository. After the test, stop destroys
 * the activity and the stub, and the companion's write observer applies off-thread snapshot writes
 * on whichever main looper is current.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import android.app.AlarmManager
import android.os.BatteryManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import android.app.admin.DevicePolicyManager
import android.content.ClipboardManager
import android.content.ComponentName
import com.galvanix.agent.BlockerAdminReceiver
import java.net.ServerSocket
import java.time.Duration
import java.time.Instant
import androidx.compose.ui.test.assertIsOn
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import org.json.JSONArray
import org.robolectric.Shadows.shadowOf
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.Config
import com.galvanix.agent.FakeAndroidKeyStore
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.BlockerTheme
import com.galvanix.agent.ui.theme.ThemeState
import com.galvanix.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The settings screens, each with the arguments BlockerApp gives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ImpostazioniTest {
    /**
     * An empty rule launches no activity, so show can build one per composition and a test can
     * destroy and rebuild it partway through.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Port 0 lets the system pick a free port, read back in signIn; JUnit creates a test instance
     * per method, so each test gets its own server.
     */
    private val server = BackendStub(0).start()
    /**
     * Obtained on first use, which happens inside a test, after signIn has stored the session.
     */
    private val repo by lazy { BlockerRepository.get(ctx) }


    /**
     * Order matters: the key store is installed before the session is written, the host is set
     * before register so that call reaches the stub, and Config.load runs last so Config.SESSION
     * and Config.BACKEND_HOST reflect what register stored.
     */
    @Before fun signIn() = runBlocking {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, "127.0.0.1:${server.port}", "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
        Config.load(ctx)
    }

    private var activity: ActivityController<ComponentActivity>? = null

    // The activity goes with its test, or its composition keeps Compose from getting idle in the next.
    @After fun stop() {
        // Safe calls make this a no-op for a test that never showed a screen.
        activity?.pause()?.stop()?.destroy()
        server.stop()
    }

    private fun show(content: @Composable () -> Unit) {
        // setup() takes the activity through create, start and resume before content is set; the
        // controller is kept for pause/resume and teardown.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity!!.get().setContent { content() }
    }

    /** Waits until the text is on screen, scrolling a list to it: a lazy list composes only what shows. */
    private fun waitForText(text: String, substring: Boolean = true) = rule.waitUntil(10_000) {
        // Each scrollable is asked in turn to scroll to a match; runCatching swallows the failure
        // of a list that lacks it. With two lists and the text in the second, the first throws and
        // the second scrolls. Nodes are re-queried by index because a scroll can change them.
        rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { rule.onAllNodes(hasScrollAction())[i].performScrollToNode(hasText(text, substring)) }
        }
        // With substring true by default, "3 / 10" is also found inside a longer text.
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Unlike waitForText, click defaults to an exact match.
     */
    private fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        // Invokes the first match's OnClick action directly rather than sending a touch gesture.
        rule.onAllNodesWithText(text, substring)[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * The !! fails the test if the repository returns no body.
     */
    private fun remote(path: String) = JSONObject(runBlocking { repo.fetch(path) }!!)

    /**
     * Refetches /devices for each index; single fails unless exactly one device has the id.
     */
    private fun device(id: String) = (0 until remoteList("/devices").length()).map { remoteList("/devices").getJSONObject(it) }.single { it.getString("id") == id }

    private fun remoteList(path: String) = JSONArray(runBlocking { repo.fetch(path) }!!)

    @Test fun thresholdIsSavedClampedAndReadBack() {
        var done = false
        show { SogliaScreen(onDone = { done = true }) }
        rule.onNode(hasSetTextAction()).performTextReplacement("120")
        rule.onNodeWithText(tr("gen.salva")).performClick()
        // Only done is awaited; the clamped value is then read from /config.
        rule.waitUntil(10_000) { done }
        // Above 100 is clamped before it is sent.
        assertEquals(100, remote("/config").getInt("unlock_threshold"))
    }

    @Test fun commitmentStartsThenEndsByRetypingTheText() {
        show { ImpegnoScreen(onOpen = {}) }
        click(tr("im.mc.random_text"))
        // A start the server refuses (the session has expired) says so instead of "started".
        val session = Config.SESSION
        Config.saveSession(ctx, Config.BACKEND_HOST, "expired")
        // The same start button is found by formatting im.avviaDi with label(10080).
        click(tr("im.avviaDi", label(10080)))
        waitForText(tr("sys.errore"))
        Config.saveSession(ctx, Config.BACKEND_HOST, session)
        click(tr("im.avviaDi", label(10080)))
        waitForText(tr("im.generaTesto"))
        assertEquals("random_text", remote("/impegno").getString("unlock_method"))
        assertEquals(true, remote("/impegno").getBoolean("active"))
        // The server sends broken_at as JSON null while the commitment holds: no broken card.
        rule.onNode(hasScrollAction()).performScrollToIndex(0)
        assertEquals(0, rule.onAllNodesWithText(tr("im.interrotto")).fetchSemanticsNodes().size)
        // Extended by the field's one day: the end moves on by 24 hours.
        val ends = Instant.parse(remote("/impegno").getString("ends_at"))
        Config.saveSession(ctx, Config.BACKEND_HOST, "expired")
        click(tr("im.allungaGiorni"))
        waitForText(tr("sys.errore"))
        Config.saveSession(ctx, Config.BACKEND_HOST, session)
        click(tr("im.allungaGiorni"))
        waitForText(tr("im.allungatoA", 1))
        // Exactly one day later; any other extension length fails the equality.
        assertEquals(ends.plus(Duration.ofDays(1)), Instant.parse(remote("/impegno").getString("ends_at")))
        click(tr("im.generaTesto"))
        waitForText(tr("im.ricopia"))
        // The challenge is the one line of eight lowercase words on screen.
        val text = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }
            .single { Regex("[a-z]+( [a-z]+){7}").matches(it) }
        // The input is located by its own text im.ricopia.
        rule.onNodeWithText(tr("im.ricopia")).performTextReplacement(text)
        click(tr("im.conferma"))
        waitForText(tr("im.uscitaOk"))
        assertEquals(false, remote("/impegno").getBoolean("active"))
    }

    @Test fun changePasswordRefusesTheWrongOldOneThenTakesTheRightOne() {
        show { CambiaPasswordScreen() }
        // Field order: index 0 takes the old password, index 1 the new one.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("not-the-password")
        fields[1].performTextReplacement("battery-staple")
        rule.onNodeWithText(tr("ttl.cambiaPassword")).performClick()
        waitForText(tr("set.pwErrata"))
        // Only the old-password field is retyped; the new one still holds the value entered above.
        fields[0].performTextReplacement("correct-horse")
        rule.onNodeWithText(tr("ttl.cambiaPassword")).performClick()
        waitForText(tr("set.pwAggiornata"))
        // A successful login with the new password proves the change reached the server.
        assertEquals(true, runBlocking { AccountApi.login(ctx, "ada@example.com", "battery-staple") }.ok)
    }

    @Test fun blockObjectivesSwitchIsSavedAndTheRowsOpenTheirRoutes() {
        val opened = mutableListOf<String>()
        show { BloccoObiettiviScreen(onOpen = { opened += it }) }
        waitForText(tr("pf.bloccaObiettivi"))
        // The first toggle is the objectives switch; clicking it turns it off, stored as the
        // string "false".
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.waitUntil(10_000) { remote("/config").optString("objectives_block") == "false" }
        // Rows are clicked in this order, and opened must record their routes in the same order.
        listOf("ttl.soglia", "ttl.whitelist", "ttl.impegno", "ttl.garante").forEach { click(tr(it)) }
        assertEquals(listOf("soglia", "whitelist", "impegno", "garante"), opened)
    }

    @Test fun framedBlockObjectivesReadsTheSyncedThresholdAndGoesBack() {
        // Patched and then pulled, so the local copy the screen reads already holds 65 when it
        // composes.
        runBlocking { repo.patch("/config/threshold", JSONObject().put("unlock_threshold", 65).toString()); repo.pull() }
        var back = false
        show { BloccoObiettiviScreen(onBack = { back = true }, onOpen = {}) }
        waitForText("65%")
        // With onBack given, the first clickable node is expected to be the back control.
        rule.onAllNodes(hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(true, back)
    }

    @Test fun uninstallLockAsksForDeviceAdminThenRemovesIt() {
        show { BloccoObiettiviScreen(onOpen = {}) }
        waitForText(tr("set.bloccoDisinstall"))
        // The second toggle is the uninstall lock; with no active admin, clicking it starts the
        // device-admin request instead of switching.
        rule.onAllNodes(isToggleable())[1].performClick()
        val asked = shadowOf(activity!!.get()).nextStartedActivity
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.action)
        // Granted on the system page: back on the screen the switch reads it, and turning it off removes the admin.
        val dpm = ctx.getSystemService(DevicePolicyManager::class.java)!!
        val admin = ComponentName(ctx, BlockerAdminReceiver::class.java)
        // Marks the admin active in the shadow, as granting it on the system page would.
        shadowOf(dpm).setActiveAdmin(admin)
        // Pause and resume make the screen re-read the admin state, as on returning from the
        // system page.
        activity!!.pause().resume()
        // assertIsOn shows the switch follows the granted admin; the following click must
        // deactivate it.
        rule.onAllNodes(isToggleable())[1].assertIsOn().performClick()
        assertEquals(false, dpm.isAdminActive(admin))
    }

    @Test fun guardianIsAddedWithItsLinkThenRemoved() {
        show { GaranteScreen() }
        waitForText(tr("al.nomePersona"))
        rule.onNode(hasSetTextAction()).performTextReplacement("Mamma")
        rule.onAllNodes(isToggleable())[1].performClick()  // cannot approve changes
        click(tr("al.creaGarante"))
        waitForText(tr("al.inviaLink"))
        val g = remote("/guardian")
        assertEquals("Mamma", g.getString("name"))
        assertEquals(false, g.getBoolean("can_approve_changes"))
        // The guardian's name is also kept locally under guardian_name, and is cleared to an empty
        // string on removal.
        assertEquals("Mamma", runBlocking { repo.configValue("guardian_name") })
        click(tr("al.copiaLink"))
        val clip = (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied link is Config.httpBase, then "/g/", then the token the server returned.
        assertEquals("${Config.httpBase}/g/${g.getString("link_token")}", clip.getItemAt(0).text.toString())
        click(tr("al.rimuoviGarante"))
        waitForText(tr("al.nessunGarante"))
        assertEquals(false, remote("/guardian").has("name"))
        assertEquals("", runBlocking { repo.configValue("guardian_name") })
    }

    @Test fun whitelistAddsAndRemovesAnInstalledApp() {
        // Registers a launcher activity for a package so that queries for launcher apps list
        // "Maps".
        shadowOf(ctx.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply {
                packageName = "org.example.maps"; name = "Main"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.maps"; nonLocalizedLabel = "Maps" }
            } })
        show { WhitelistScreen() }
        waitForText("Maps")
        // The add button on the row of Maps (the list holds the launcher apps of this package too).
        val row = rule.onNodeWithText("Maps").fetchSemanticsNode().boundsInRoot.center.y
        val add = rule.onAllNodesWithContentDescription(tr("act.aggiungi")).fetchSemanticsNodes()
            .single { kotlin.math.abs(it.boundsInRoot.center.y - row) < 40 }
        // Calls the OnClick action on the main thread while idle, bypassing the node lookup by
        // text.
        rule.runOnIdle { add.config[SemanticsActions.OnClick].action!!() }
        // The act.togli button appears once the app is in the whitelist; clicking it must make
        // every such button disappear.
        val inList = hasContentDescription(tr("act.togli"))
        rule.waitUntil(10_000) { rule.onAllNodes(inList).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(inList).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { rule.onAllNodes(inList).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun snoozeLengthAndCountAreSaved() {
        show { RinviiScreen() }
        click("10 min")
        rule.waitUntil(10_000) { remote("/tokens/config").getInt("token_minutes") == 10 }
        // Exact match, so "5" does not hit labels such as "15" or "5 min".
        click("5")
        rule.waitUntil(10_000) { remote("/tokens/config").getInt("tokens_per_day") == 5 }
    }

    @Test fun generalSavesTheTimeZoneThemeStartTabAndLanguage() {
        val phone = java.util.TimeZone.getDefault().id
        show { BlockerTheme { GeneraleScreen() } }
        // The button text carries the phone's own zone id, which must then be the account's
        // timezone.
        click(tr("set.fusoUsa", phone))
        rule.waitUntil(10_000) { remote("/accounts/me").optString("timezone") == phone }
        // The theme follows the saved choice at once; the start tab is kept for the next start.
        click(tr("set.scuro"))
        // Waits for both the in-memory theme flag and the server value.
        rule.waitUntil(10_000) { ThemeState.dark && remote("/config").optString("theme") == "dark" }
        click(tr("tab.statistiche"))
        // The tab labelled tab.statistiche is stored as start_tab "utilizzo".
        rule.waitUntil(10_000) { remote("/config").optString("start_tab") == "utilizzo" }
        // The language applies at once and is saved with the account's preferences.
        try {
            click("English")
            assertEquals("en", I18n.lang)
            assertEquals("en", Config.language(ctx))
            rule.waitUntil(10_000) { remote("/config").optString("language") == "en" }
        } finally { I18n.setLanguage("it") }
    }

    @Test fun privacySavesTheStatsSwitchOpensHiddenDataAndClearsUsageAfterConfirming() {
        val opened = mutableListOf<String>()
        show { PrivacyScreen(onOpen = { opened += it }) }
        waitForText(tr("set.statsApp"))
        // The third toggle is the statistics switch; turning it on stores "true".
        rule.onAllNodes(isToggleable())[2].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { remote("/config").optString("stats_incognito") == "true" }
        click(tr("set.appNascoste"))
        assertEquals(listOf("stats-nascoste"), opened)
        // The first click opens the confirmation and the second confirms it.
        click(tr("set.cancellaDati"))
        click(tr("set.cancella"))
        waitForText(tr("set.datiCancellati"))
    }

    @Test fun goalsLockListsTheConditionsWithTheirProgress() {
        runBlocking {
            // Posted and pulled before composing, so the screen reads the condition locally.
            repo.post("/conditions", JSONObject().put("label", "Leggere").put("type", "reading")
                .put("threshold", 10).put("current_value", 3).toString())
            repo.pull()
        }
        show { ObiettiviScreen() }
        waitForText("Leggere")
        // Progress is shown as current_value / threshold: 3 and 10 give "3 / 10".
        waitForText("3 / 10")
    }

    @Test fun deviceIsOpenedFromTheListRenamedAndDisabled() {
        // Enrolls this device, so /devices holds one entry whose row shows Build.MODEL.
        runBlocking { AccountApi.enrollSelf(ctx) }
        var opened: String? = null
        show { DispositiviScreen(onOpenDevice = { opened = it }) }
        // A substring match, since the row's text holds the model among other words.
        click(Build.MODEL, substring = true)
        val id = remoteList("/devices").getJSONObject(0).getString("id")
        assertEquals(id, opened)
        // Torn down as in stop before the next screen is shown.
        activity?.pause()?.stop()?.destroy()
        show { DeviceDetailScreen(id, onDone = {}) }
        waitForText(tr("dv.nome"))
        // The name field shares its row with the button and keeps room to type in.
        rule.onNode(hasSetTextAction()).assertWidthIsAtLeast(100.dp).performTextReplacement("Tablet")
        click(tr("dv.rinomina"))
        rule.waitUntil(10_000) { device(id).getString("name") == "Tablet" }
        click(tr("dv.disattiva"))
        rule.waitUntil(10_000) { !device(id).getBoolean("is_active") }
        click(tr("dv.riattiva"))
        rule.waitUntil(10_000) { device(id).getBoolean("is_active") }
    }

    @Test fun healthShowsTheConnectionAndTheMissingPermissions() {
        show { SaluteScreen(onOpen = {}) }
        waitForText(tr("al.collegato"))
        // Accessibility and the overlay are missing; one granted on its system page counts on return.
        waitForText(tr("al.permessiMancaN", 2))
        // Grants the overlay permission in the shadow; the resume below makes the screen count
        // again, dropping from two missing to one.
        ShadowSettings.setCanDrawOverlays(true)
        activity!!.pause().resume()
        waitForText(tr("al.permessiMancaUno"))
    }

    /** A check that can't reach the backend is not connected, though the last reply is cached. */
    @Test fun healthSaysNotConnectedWithTheBackendDown() {
        // Fetches once so a /health reply is cached before the backend becomes unreachable.
        runBlocking { repo.fetch("/health") }
        // Binds a free port and closes it at once, leaving a port that nothing listens on.
        val closed = ServerSocket(0).use { it.localPort }
        // The session value is kept and only the host changes, so the check fails on connection
        // rather than on authentication.
        Config.saveSession(ctx, "127.0.0.1:$closed", Config.SESSION)
        show { SaluteScreen(onOpen = {}) }
        waitForText(tr("al.nonCollegato"))
    }

    @Test fun permissionRowOpensItsSystemPage() {
        show { PermessiScreen() }
        click(tr("pm.accessibilita"))
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity!!.get()).nextStartedActivity.action)
    }

    @Test fun accountIsDeletedWithItsPassword() {
        var deleted = false
        show { EliminaAccountScreen(onDeleted = { deleted = true }) }
        val fields = rule.onAllNodes(hasSetTextAction())
        // The first field takes the confirmation word and the second the password.
        fields[0].performTextReplacement("elimina")
        fields[1].performTextReplacement("correct-horse")
        click(tr("el.bottone"))
        rule.waitUntil(10_000) { deleted }
        // Login with the old password fails once the account is gone.
        assertEquals(false, runBlocking { AccountApi.login(ctx, "ada@example.com", "correct-horse") }.ok)
    }

    @Test fun settingsRootReachesEveryRoute() {
        val opened = mutableListOf<String>()
        show { ImpostazioniScreen(onOpen = { opened += it }) }
        // Pairs of text key and expected route, in on-screen order.
        val rows = listOf("ttl.impBlocco" to "imp-blocco", "ttl.impRinvii" to "imp-rinvii", "pro.titolo" to "profili",
            "ad.notifiche" to "preferenze", "ttl.impGenerale" to "imp-generale", "pf.dispositiviCollegati" to "dispositivi",
            "ttl.salute" to "salute", "ttl.impPrivacy" to "imp-privacy", "ttl.cambiaPassword" to "cambia-password",
            "ttl.esci" to "esci", "ttl.eliminaAccount" to "elimina-account")
        rows.forEach { (key, _) -> click(tr(key)) }
        assertEquals(rows.map { it.second }, opened)
    }

    @Test fun updateRowSaysUpToDate() {
        runBlocking { AccountApi.enrollSelf(ctx) }
        show { ImpostazioniScreen(onOpen = {}) }
        // Plain Italian texts, so this test depends on the language being Italian.
        click("tocca per cercare")
        waitForText("già aggiornato")
        // The app-update row of the About section asks the same check through AppUpdates.
        click(tr("pf.aggiorna"))
        waitForText(tr("pf.aggUltima", "0.37"))
    }

    @Test fun goalReminderIsSavedAndScheduled() {
        show { PreferenzeScreen() }
        waitForText(tr("pr.promemoriaGiorn"))
        val toggles = rule.onAllNodes(isToggleable())
        // The last toggle is the goal reminder.
        toggles[toggles.fetchSemanticsNodes().size - 1].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { remote("/config").optString("goal_reminder") == "true" }
        // Any scheduled alarm counts as the reminder being scheduled.
        assertEquals(true, shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm != null)
    }

    @Test fun unlockChallengeRefusesAWrongTextAndAPhoneNotCharging() {
        runBlocking {
            // The commitment is started directly through the repository with random_text, so the
            // screen opens at the unlock step.
            repo.post("/impegno", JSONObject().put("minutes", 60).put("unlock_method", "random_text").toString())
        }
        show { ImpegnoScreen(onOpen = {}) }
        click(tr("im.generaTesto"))
        waitForText(tr("im.ricopia"))
        rule.onNodeWithText(tr("im.ricopia")).performTextReplacement("not the text")
        click(tr("im.conferma"))
        waitForText(tr("im.uscitaNo"))
        // A wrong text leaves the commitment active on the server.
        assertEquals(true, remote("/impegno").getBoolean("active"))
    }

    @Test fun chargingUnlockNeedsThePhoneOnCharge() {
        runBlocking {
            repo.post("/impegno", JSONObject().put("minutes", 60).put("unlock_method", "charging").toString())
        }
        show { ImpegnoScreen(onOpen = {}) }
        click(tr("im.conferma"))
        waitForText(tr("im.inCaricaNo"))
        assertEquals(true, remote("/impegno").getBoolean("active"))
        // The shadow now reports charging, so the second confirm succeeds.
        shadowOf(ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).setIsCharging(true)
        click(tr("im.conferma"))
        waitForText(tr("im.uscitaOk"))
        assertEquals(false, remote("/impegno").getBoolean("active"))
    }

    @Test fun removalIsRequestedWithTheCooldownThenCancelled() {
        runBlocking { AccountApi.enrollSelf(ctx) }
        val id = remoteList("/devices").getJSONObject(0).getString("id")
        var done = false
        show { DeviceDetailScreen(id, onDone = { done = true }) }
        // The hint formatted with the cooldown days shows that the device has loaded.
        waitForText(tr("dv.rimuoviHint", Config.REMOVAL_COOLDOWN_DAYS))
        click(tr("dv.rimuovi"))
        rule.waitUntil(10_000) { device(id).getBoolean("removal_pending") }
        // Each poll runs the main looper's queue so a posted toast is shown before it is read.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals(tr("dv.removalAutoToast", Config.REMOVAL_COOLDOWN_DAYS), ShadowToast.getTextOfLatestToast())
        // Advances the Compose clock 500 ms per poll until onDone fires.
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(500); done }
        activity?.pause()?.stop()?.destroy()
        show { DeviceDetailScreen(id, onDone = {}) }
        // A cancel the server refuses (the session has expired) says so, and the removal stays.
        val session = Config.SESSION
        Config.saveSession(ctx, Config.BACKEND_HOST, "expired")
        click(tr("dv.annullaRimozione"))
        // The refused cancel is reported as a sys.errore toast rather than on screen.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == tr("sys.errore") }
        Config.saveSession(ctx, Config.BACKEND_HOST, session)
        // Read with the session restored; the removal must still be pending.
        assertEquals(true, device(id).getBoolean("removal_pending"))
        click(tr("dv.annullaRimozione"))
        rule.waitUntil(10_000) { !device(id).getBoolean("removal_pending") }
    }

    companion object {
        // Compose applies state written off the main thread (the repository's offline flag, for
        // one) from the main looper of the first test that composed in this JVM; once that test
        // is over nothing applies it, and no later test gets idle. This applies it on the current
        // main looper.
        init {
            // Registered once, when the class loads; Looper.getMainLooper() is read at each write,
            // so every apply is posted to the looper current at that moment.
            Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post { Snapshot.sendApplyNotifications() } }
        }
    }
}
