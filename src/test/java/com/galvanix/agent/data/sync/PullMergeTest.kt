/*
 * Tests PullMerge, which reads each section from a BackendApi and merges it into Room. The fake
 * server answers 200 with the body mapped to the request path, and 500 with no body for any other
 * path, so leaving a section out of the map makes that section fail. Rows already in the database
 * carry a syncState, and the tests check which rows a pull overwrites, deletes or keeps, along
 * with the PullReport counts it returns.
 */
package com.galvanix.agent.data.sync

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.ConditionEntity
import com.galvanix.agent.data.SiteEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PullMergeTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), BlockerDb::class.java)
        .allowMainThreadQueries().build()

    @After fun close() = db.close()

    /**
     * Any path missing from bodies gets a 500 with a null body.
     */
    private fun server(bodies: Map<String, String>) = object : BackendApi {
        override suspend fun execute(req: HttpRequest) =
            bodies[req.path]?.let { ApiResult(200, it) } ?: ApiResult(500, null)
    }

    /**
     * Defaults to "synced", a row that the server's copy may replace or remove.
     */
    private fun app(id: String, state: String = "synced") =
        AppEntity(id = id, name = id, packageId = "p.$id", platform = "android", listType = "permanent", syncState = state)

    @Test fun pullMergesServerStateAndKeepsLocalEdits() = runBlocking {
        // "gone" is synced but the server doesn't list it, so the pull removes it; this is the
        // removed = 1 in the report.
        db.apps().upsert(app("gone"))
        // "edited" has a local removal waiting for upload, so the server's copy named "server"
        // must not overwrite it; this is the preserved = 1.
        db.apps().upsert(app("edited", state = "pending_remove"))
        val report = PullMerge(db, server(mapOf(
            "/apps" to """{"permanent":[{"id":"a1","name":"YouTube","package_id":"com.yt","daily_limit_minutes":null,"block_days":[0,2]},
                {"id":"edited","name":"server"}],"conditional":[{"id":"a2","name":"Amazon","package_id":"com.am","daily_limit_minutes":30}]}""",
            "/behaviours" to """[{"id":"b1","name":"Sera","trigger_type":"time_range","trigger_value":{"from":"22:00"},"duration_minutes":null}]""",
            "/config" to """{"unlock_threshold":"70","start_tab":null}""",
        ))).pull()

        val apps = db.apps().all().associateBy { it.id }
        assertEquals(setOf("a1", "a2", "edited"), apps.keys)
        assertEquals("edited", apps.getValue("edited").name)
        // The list type is taken from the JSON key the item sits under ("conditional" here).
        assertEquals("conditional", apps.getValue("a2").listType)
        assertEquals(30, apps.getValue("a2").dailyLimitMinutes)
        assertEquals(null, apps.getValue("a1").dailyLimitMinutes)
        // The JSON array [0,2] for block_days is stored as the string "0,2".
        assertEquals("0,2", apps.getValue("a1").blockDays)
        // The trigger_value object is kept as raw JSON text.
        assertEquals("""{"from":"22:00"}""", db.behaviours().get("b1")!!.triggerValueJson)
        assertEquals("70", db.config().value("unlock_threshold"))
        // A JSON null stays null and does not become the string "null".
        assertEquals(null, db.config().value("start_tab"))
        // Failed sections (/sites, /conditions) are skipped, not treated as empty.
        assertEquals(PullReport(upserted = 5, removed = 1, preserved = 1), report)
    }

    /** A site or goal deleted here and not yet uploaded stays deleted, though the server still lists it. */
    @Test fun pullKeepsLocalDeletionsAwaitingUpload() = runBlocking {
        // Both rows were deleted locally and wait as pending_remove, while the server below still
        // returns them.
        db.sites().upsert(SiteEntity(id = "s1", domain = "a.com", listType = "permanent", syncState = "pending_remove", deleted = true))
        db.conditions().upsert(ConditionEntity(id = "c1", type = "studio", threshold = 1.0, syncState = "pending_remove", deleted = true))
        PullMerge(db, server(mapOf(
            "/sites" to """{"permanent":[{"id":"s1","domain":"a.com"}]}""",
            "/conditions" to """{"conditions":[{"id":"c1","type":"studio"}]}""",
        ))).pull()
        assertEquals(true, db.sites().get("s1")!!.deleted)
        assertEquals(true, db.conditions().get("c1")!!.deleted)
    }
}
