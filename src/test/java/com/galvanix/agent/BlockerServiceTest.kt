package com.galvanix.agent

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** BlockerService started as Android starts it, against the backend stand-in on a free port. */
@RunWith(RobolectricTestRunner::class)
class BlockerServiceTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    private val host = "127.0.0.1:${server.port}"
    private val repo by lazy { BlockerRepository.get(ctx) }

    @After fun stop() = server.stop()

    private fun until(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!ok()) { check(System.currentTimeMillis() < end) { "never: $what" }; Thread.sleep(50) }
    }

    private fun enrolled() = runBlocking {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, host, "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
        AccountApi.enrollSelf(ctx)
        // Unmet goals would block every app: they only remind here.
        repo.savePref("objectives_block", false)
    }

    @Test fun ruleCreatedOverHttpReachesBlockStateThroughTheSocket() = runBlocking {
        enrolled()
        val service = Robolectric.buildService(BlockerService::class.java).create().get()
        assertEquals(BlockerService.NOTIF_ID, shadowOf(service).lastForegroundNotificationId)
        until("socket open and state read") { BlockState.wsConnected && LiveState.rev.value > 0 }
        assertFalse(BlockState.shouldBlock("com.yt"))

        repo.post("/apps", JSONObject().put("package_id", "com.yt").put("name", "YouTube").put("list_type", "blacklist_permanent").toString())
        until("the rule blocks the app") { BlockState.shouldBlock("com.yt") }
        service.onDestroy()
    }
}
