/*
 * Runs BlockerService through Robolectric against a BackendStub server on a free port. It checks
 * end to end that rules, lists, focus sessions, tokens and saved offline state reach BlockState,
 * and that device data reaches the server. Each test signs up and enrolls through enrolled(),
 * starts the service, then polls with until(), because the socket and server work run on other
 * threads. BlockState is shared by the process, so fresh() clears the fields the polls read.
 * stop() destroys the service and stops the server.
 */
package com.galvanix.agent

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BehaviourEntity
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.stub.BackendStub
import java.net.ServerSocket
import java.time.ZonedDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** BlockerService started as Android starts it, against the backend stand-in on a free port. */
@RunWith(RobolectricTestRunner::class)
class BlockerServiceTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Port 0 takes a free port, and the server starts as the test instance is built, so each test
     * gets its own.
     */
    private val server = BackendStub(0).start()
    /**
     * Host and port only, with no scheme, as Config.saveSession receives it.
     */
    private val host = "127.0.0.1:${server.port}"
    /**
     * Built on first use, which comes after fresh() has installed the fake keystore.
     */
    private val repo by lazy { BlockerRepository.get(ctx) }
    private var service: ServiceController<BlockerService>? = null

    @Before fun fresh() {
        FakeAndroidKeyStore.install()
        // Cleared so that a value left by another test, such as an open socket, can't satisfy an
        // until() poll early.
        BlockState.serverEpochMs = 0L; BlockState.wsConnected = false; BlockState.listsVersion = null
        BlockState.behaviourActive = false; BlockState.conditionsMet = true; BlockState.goalsMet = true
        BlockState.shortsBlock = emptySet()
    }

    @After fun stop() {
        service?.destroy()
        server.stop()
    }

    /**
     * Only create() is run. The controller is kept so that stop() can destroy the service.
     */
    private fun start() = Robolectric.buildService(BlockerService::class.java).create().also { service = it }

    /**
     * Polls every 50 ms and fails with the given text after 20 seconds.
     */
    private suspend fun until(what: String, ok: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!ok()) { check(System.currentTimeMillis() < end) { "never: $what" }; delay(50) }
    }

    /**
     * The session host is saved first so that the account calls go to this server. Registering and
     * then enrolling makes this phone a device of the new account.
     */
    private suspend fun enrolled(goalsBlock: Boolean) {
        Config.saveSession(ctx, host, "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
        AccountApi.enrollSelf(ctx)
        // With goalsBlock false, unmet goals only remind: no app is blocked for them.
        repo.savePref("objectives_block", goalsBlock)
    }

    @Test fun ruleCreatedOverHttpReachesBlockStateThroughTheSocket() = runBlocking {
        enrolled(goalsBlock = false)
        // The service must have called startForeground with NOTIF_ID as soon as it was created.
        assertEquals(BlockerService.NOTIF_ID, shadowOf(start().get()).lastForegroundNotificationId)
        // Since Android 14 a service goes to the foreground only with a type that its manifest declares.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
            ctx.packageManager.getServiceInfo(ComponentName(ctx, BlockerService::class.java), 0).foregroundServiceType)
        // A rev above 0 shows that at least one state update has been read from the socket.
        until("socket open and state read") { BlockState.wsConnected && LiveState.rev.value > 0 }
        assertFalse(BlockState.shouldBlock("com.yt"))

        // The rule is made over HTTP, not on BlockState, so the block can only arrive through the
        // server and the socket.
        repo.post("/apps", JSONObject().put("package_id", "com.yt").put("name", "YouTube").put("list_type", "blacklist_permanent").toString())
        until("the rule blocks the app") { BlockState.shouldBlock("com.yt") }
    }

    @Test fun blocklistDomainsAndAProfileFocusComeDownWithTheirRules() = runBlocking {
        enrolled(goalsBlock = false)
        start()
        until("socket open") { BlockState.wsConnected }
        // The domains come with a leading space, capitals and a # line. The poll expects the entry
        // trimmed and lowercased so that its subdomain blocks, and one list version saved under
        // the list's id.
        repo.send("PATCH", "/blocklists/azzardo", JSONObject().put("enabled", true).put("domains", JSONArray(listOf(" Bet.example", "# elenco"))).toString())
        until("the list's domains block and its version is kept") {
            BlockState.isDomainBlocked("www.bet.example") && Config.blocklistVersions(ctx).keys == setOf("azzardo")
        }

        // Creates a profile holding one app and reads its id from the answer; the next call
        // focuses on that profile for 25 minutes.
        val profile = JSONObject(repo.postForBody("/profiles", JSONObject().put("name", "Lavoro").put("apps", JSONArray(listOf("com.game"))).toString())!!).getString("id")
        repo.post("/conditions/focus", JSONObject().put("minutes", 25).put("profile_id", profile).toString())
        until("the focus blocks the profile's apps") { BlockState.shouldBlock("com.game") }
        // An app outside the profile stays free.
        assertFalse(BlockState.shouldBlock("com.other"))
    }

    @Test fun aFocusWithNoProfileBlocksTheWholePhone() = runBlocking {
        enrolled(goalsBlock = false)
        start()
        until("socket open") { BlockState.wsConnected }
        assertFalse(BlockState.shouldBlock("com.any"))
        // Without profile_id, the focus applies to every app.
        repo.post("/conditions/focus", JSONObject().put("minutes", 25).toString())
        until("the focus blocks every app") { BlockState.shouldBlock("com.any") }
    }

    /**
     * Everything to report is queued before start: usage sync on, two missed boots pending, one
     * site visit and one intent.
     */
    @Test fun deviceContactMissedBootsAndTodaysUsageReachTheServer() = runBlocking {
        enrolled(goalsBlock = false)
        repo.savePref("usage_sync", true)
        Config.setPendingBootSignal(ctx, 2)
        SiteUsage.update(ctx, "com.android.chrome", "youtube.com")
        DayCounters.intent(ctx, "com.yt", "noia")
        start()
        // Reads the first device from the server afresh on each poll.
        suspend fun device() = JSONArray(repo.getBody("/devices")).getJSONObject(0)
        until("device online with its missed boots") { device().optBoolean("online") && device().optInt("missed_boots") == 2 }
        // Once the boots are sent, the pending count goes back to 0, so they are not reported
        // twice.
        assertEquals(0, Config.pendingBootSignal(ctx))
        until("today's sites in the usage report") {
            // A site shows up as an app entry whose id joins site, the browser package and the
            // domain with colons.
            val apps = JSONObject(repo.getBody("/usage/report?period=week")!!).getJSONArray("apps")
            (0 until apps.length()).any { apps.getJSONObject(it).run { getString("package_id") == "site:com.android.chrome:youtube.com" && getInt("opens") == 1 } }
        }
        assertEquals(1, JSONObject(repo.getBody("/analytics/report?period=week")!!).getJSONObject("intents").getJSONObject("by_reason").getInt("noia"))
        // Cleared so that stop() doesn't destroy the service a second time.
        service!!.destroy(); service = null
        until("device offline once the socket closes") { !device().optBoolean("online") }
    }

    @Test fun theWarningsTokenActionUnblocksAndSpendsOneTokenOnTheServer() = runBlocking {
        // goalsBlock true makes unmet goals block, and the poll expects the account to start with
        // three tokens.
        enrolled(goalsBlock = true)
        val running = start()
        until("goals unmet block, three tokens") { BlockState.wsConnected && BlockState.tokensLeft == 3 && BlockState.shouldBlock("com.yt") }
        Notifications.blockWarning(ctx, JSONObject().put("tokens_left", BlockState.tokensLeft))
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        // Fires the warning's single action by delivering its PendingIntent's saved intent to the
        // running service as a start command.
        running.withIntent(shadowOf(shadowOf(nm).getNotification(2).actions.single().actionIntent).savedIntent).startCommand(0, 1)
        // The block lifts at once, before the server answers.
        assertFalse(BlockState.shouldBlock("com.yt"))
        until("the server counted it and holds the token") {
            // The server's count, the local count and a second socket update must all show the
            // spent token.
            JSONObject(repo.getBody("/tokens")!!).getInt("left") == 2 && BlockState.tokensLeft == 2 && LiveState.rev.value > 1
        }
        // Afterwards the behaviour action reads token and the app stays unblocked.
        assertEquals("token" to false, BlockState.behaviourAction to BlockState.shouldBlock("com.yt"))
    }

    @Test fun aBlockAboutToStartIsAnnouncedWithTheTokenAction() = runBlocking {
        enrolled(goalsBlock = false)
        start()
        until("socket open") { BlockState.wsConnected }
        // The window starts two minutes ahead in the default zone and is written as HH:MM, so the
        // warning must be posted before the block begins.
        val at = ZonedDateTime.now().plusMinutes(2)
        fun hhmm(t: ZonedDateTime) = "%02d:%02d".format(t.hour, t.minute)
        repo.post("/behaviours", JSONObject().put("name", "Studio").put("trigger_type", "time_range").put("action_type", "block_all")
            .put("trigger_value", JSONObject().put("from", hhmm(at)).put("to", hhmm(at.plusMinutes(30)))).toString())
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        until("the warning is posted") { shadowOf(nm).getNotification(2) != null }
        val warning = shadowOf(nm).getNotification(2)
        assertEquals(true, warning.extras.getString(Notification.EXTRA_TITLE)!!.startsWith("Blocco tra "))
        // The action label shows the current count of three tokens.
        assertEquals("Usa token 15 min (3)", warning.actions.single().title)
    }

    @Test fun offlineTheSavedRulesAndClockStillBlock() = runBlocking {
        // Binding and then closing a socket yields a port with nothing listening, so every call to
        // the server fails.
        val closed = ServerSocket(0).use { it.localPort }
        Config.saveSession(ctx, "127.0.0.1:$closed", "session")
        Config.saveAccess(ctx, "127.0.0.1:$closed", "device")
        Config.setEnrolled(ctx, true)
        // saveBridge gets the current wall time for both of its values.
        Config.saveBridge(ctx, System.currentTimeMillis(), System.currentTimeMillis())
        // Saved straight into the database: a window from 00:00 to 00:00, which the test expects
        // to cover the whole day.
        BlockerDb.get(ctx).behaviours().upsert(BehaviourEntity("b1", "Notte", "time_range", """{"from":"00:00","to":"00:00"}"""))
        start()
        until("the saved all-day window blocks") { BlockState.shouldBlock("com.any") && BlockState.reason().startsWith("Fascia oraria") }
        // The block comes from saved rules and the clock alone, since the socket never connected.
        assertFalse(BlockState.wsConnected)
    }

    @Test fun theSavedShortVideoChoiceIsBackAfterARestart() = runBlocking {
        // Saved as one comma-separated string; after start, BlockState must hold it as a set of
        // the two names.
        Config.setShortsBlock(ctx, "youtube,instagram")
        start()
        until("the saved choice reaches the blocking state") { BlockState.shortsBlock == setOf("youtube", "instagram") }
    }
}
