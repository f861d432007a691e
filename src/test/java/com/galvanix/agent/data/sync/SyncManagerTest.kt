/*
 * Runs SyncManager.syncNow against a BackendStub twice, first with Config pointed at a closed port
 * and then at the live server. This shows that a rule written to Room through BlockerRepository
 * waits in the outbox until a sync reaches the server. A second HttpBackendApi with the same
 * session plays another device: it reads what was pushed and changes it, and the next sync must
 * bring that change back. The database is the process-wide instance from BlockerDb.get, not an
 * in-memory one.
 */
package com.galvanix.agent.data.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.Config
import com.galvanix.agent.FakeAndroidKeyStore
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.stub.BackendStub
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SyncManager.syncNow against the backend stand-in, started here on a free port. */
@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    private val host = "127.0.0.1:${server.port}"

    @After fun stop() = server.stop()

    /** Another client of the same account, as a second device would be. */
    private val other = HttpBackendApi({ "https://$host" }, { Config.SESSION })

    @Test fun offlineRuleIsQueuedUntilTheServerIsBackAndServerChangesReachRoom() = runBlocking {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, host, "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
        val db = BlockerDb.get(ctx)

        // Unreachable: a port that nothing listens on.
        val closed = ServerSocket(0).use { it.localPort }
        // Keeps the stored session and swaps only the host.
        Config.saveSession(ctx, "127.0.0.1:$closed", Config.SESSION)
        BlockerRepository(db).addAppToBlock("com.yt", "YouTube", "blacklist_permanent")
        SyncManager.syncNow(ctx)
        // The failed push keeps the op in the queue and raises its attempts to 1.
        assertEquals(listOf("create" to 1), db.outbox().pending().map { it.action to it.attempts })

        Config.saveSession(ctx, host, Config.SESSION)
        SyncManager.syncNow(ctx)
        // The outbox is empty once the server has accepted the op.
        assertEquals(emptyList<Any>(), db.outbox().pending())
        val pushed = JSONObject(other.execute(HttpRequest("GET", "/apps")).body!!).getJSONArray("blacklist_permanent").getJSONObject(0)
        assertEquals("com.yt", pushed.getString("package_id"))

        // A change made on the server reaches Room on the next sync.
        val id = pushed.getString("id")
        other.execute(HttpRequest("PATCH", "/apps/$id/move?list_type=whitelist"))
        SyncManager.syncNow(ctx)
        // There is exactly one row, carrying the server's id, the moved list type and the state
        // "synced", so no separate local copy is left over.
        assertEquals(listOf(Triple(id, "whitelist", "synced")), db.apps().all().map { Triple(it.id, it.listType, it.syncState) })
    }
}
