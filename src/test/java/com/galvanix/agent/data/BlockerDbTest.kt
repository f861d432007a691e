/*
 * Tests the Room database BlockerDb and the code built on it, each test on a fresh in-memory
 * instance that is closed afterwards. The first test checks that upserts replace rows by id, that
 * soft-deleted rows drop out of observe() and byPackage() but stay in all(), and that installed
 * apps merge by package. The second follows LocalStore writes into the outbox queue. The third
 * feeds a fake launcher to InstalledAppsLoader. The last swaps the shared INSTANCE by reflection,
 * so that it can open a file stamped with an older schema version.
 */
package com.galvanix.agent.data

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlockerDbTest {
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * allowMainThreadQueries lets the runBlocking tests call DAO methods directly on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ctx, BlockerDb::class.java)
        .allowMainThreadQueries().build()

    @After fun close() = db.close()

    @Test fun upsertObserveAndSoftDelete() = runBlocking {
        val yt = AppEntity(id = "1", name = "YouTube", packageId = "com.yt", platform = "android", listType = "permanent")
        db.apps().upsert(yt)
        db.apps().upsert(AppEntity(id = "2", name = "Amazon", packageId = "com.am", platform = "android", listType = "conditional"))
        // Amazon comes before YouTube, the reverse of the order they were inserted in.
        assertEquals(listOf("Amazon", "YouTube"), db.apps().observe().first().map { it.name })
        assertEquals(1, db.apps().countByList("permanent").first())

        // Same id "1", so the upsert overwrites the row rather than adding one: it is renamed and
        // marked deleted, and all() still counts 2.
        db.apps().upsert(yt.copy(name = "YT", deleted = true))
        assertEquals(listOf("Amazon"), db.apps().observe().first().map { it.name })
        assertNull(db.apps().byPackage("com.yt"))
        assertEquals(2, db.apps().all().size)

        db.installedApps().upsertAll(listOf(InstalledAppEntity("com.b", "B"), InstalledAppEntity("com.a", "A")))
        // This batch names only com.b: its label and kind are replaced, while com.a keeps the
        // default kind "neutro" seen below.
        db.installedApps().upsertAll(listOf(InstalledAppEntity("com.b", "Bee", kind = "distrazione")))
        assertEquals(listOf("A" to "neutro", "Bee" to "distrazione"), db.installedApps().observe().first().map { it.label to it.kind })
    }

    @Test fun outboxKeepsOpsUntilAckedAndInOrder() = runBlocking {
        val store = LocalStore(db)
        store.addAppToBlock("com.yt", "YouTube", "permanent")
        val app = db.apps().all().single()
        // An app added locally starts as pending_add, before any sync has acknowledged it.
        assertEquals("pending_add", app.syncState)
        store.setAppDailyLimit(app.id, 30)
        val pending = db.outbox().pending()
        assertEquals(listOf("create", "set_limit"), pending.map { it.action })
        // Both queued ops tighten the rules, so each is tagged "strengthen".
        assertEquals(listOf("strengthen", "strengthen"), pending.map { it.direction })
        assertEquals(2, db.outbox().countOutstanding().first())

        // Withdrawing an app that never reached the server drops it and its queued ops.
        store.removeApp(app.id)
        assertEquals(0, db.outbox().countOutstanding().first())
        assertEquals(0, db.apps().all().size)
    }

    @Test fun installedAppsComeFromTheLauncherAndKeepServerMetadata() = runBlocking {
        fun launcher(pkg: String, label: String) = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = pkg; name = "$pkg.Main"
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            }
        }
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Robolectric's package manager answers the launcher query with just these two apps.
        shadowOf(ctx.packageManager).addResolveInfoForIntent(home, listOf(launcher("com.yt", "YouTube"), launcher("com.maps", "Maps")))
        // Seeds com.yt with an icon and kind that the launcher doesn't supply, plus a row for a
        // package that is no longer on the launcher.
        db.installedApps().upsertAll(listOf(InstalledAppEntity("com.yt", "old", icon = "yt.png", kind = "distrazione"), InstalledAppEntity("com.gone", "Gone")))

        InstalledAppsLoader.refresh(ctx, db)
        val rows = db.installedApps().all().associateBy { it.packageId }
        // The label now comes from the launcher, while the stored icon and kind survive the
        // refresh; com.gone is dropped below.
        assertEquals(InstalledAppEntity("com.yt", "YouTube", icon = "yt.png", kind = "distrazione"), rows["com.yt"])
        assertEquals(InstalledAppEntity("com.maps", "Maps"), rows["com.maps"])
        assertEquals(null, rows["com.gone"])
    }

    /** The app's database as an older version stored it: opened anew, not a crash at every start. */
    @Test fun olderStoredVersionIsRebuiltOnOpen() = runBlocking {
        // The private singleton is read by reflection, saved here and restored in finally, so that
        // the tests after this one get the shared database back.
        val instance = BlockerDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        val shared = instance.get(null)
        instance.set(null, null)
        val file = ctx.getDatabasePath("blocker-local.db").apply { parentFile!!.mkdirs() }
        // Writes an older schema version into the file before BlockerDb opens it; get() must then
        // give an empty database instead of failing.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.version = 14 }
        val stored = BlockerDb.get(ctx)
        try {
            assertEquals(0, stored.apps().all().size)
        } finally {
            // Closes this test's instance and puts the shared one back even when the assertion
            // fails.
            stored.close(); instance.set(null, shared)
        }
    }
}
