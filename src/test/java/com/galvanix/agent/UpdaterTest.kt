/*
 * Runs the update flow against a started backend stub: the periodic WorkManager job, the direct
 * check and prepare calls, and the install receiver's notifications. Every test first registers
 * and enrols the device and allows package installs. offerUnsigned makes the stub offer a build
 * that is signed by a key other than the release key.
 */
package com.galvanix.agent

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.galvanix.agent.data.AccountApi
import com.galvanix.stub.BackendStub
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The update check against the backend stand-in, started here on a free port. */
@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = BackendStub(0).start()
    /**
     * A getter, so each read gives the notifications posted so far.
     */
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications

    @Before fun enroll() = runBlocking {
        FakeAndroidKeyStore.install()
        Config.saveSession(ctx, "127.0.0.1:${server.port}", "")
        AccountApi.register(ctx, "ada@example.com", "correct-horse")
        assertTrue(AccountApi.enrollSelf(ctx).ok)
        // Allowing package installs keeps the checks below from stopping at the install
        // permission.
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
    }

    @After fun stop() = server.stop()

    /** An update the stand-in offers, signed by a key that is not the release key. */
    private fun offerUnsigned() {
        val apk = "new apk".toByteArray()
        val sha = UpdateVerify.sha256Hex(apk)
        // A new key for every call, so its signature can never verify against the release key.
        val other = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val sig = Signature.getInstance("SHA256withECDSA").apply {
            initSign(other.private); update("blocker-update|android|0.38|$sha".toByteArray())
        }.sign()
        // The stub serves this metadata together with the apk bytes, offering version 0.38 with
        // the matching hash.
        server.update = JSONObject().put("version_code", 38).put("version", "0.38").put("sha256", sha)
            .put("signature", Base64.getEncoder().encodeToString(sig)) to apk
    }

    @Test fun theScheduledWorkerRefusesAnUpdateTheReleaseKeyDidNotSign() {
        offerUnsigned()
        // What Android does at start: the initializer entry of the manifest starts WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galvanix.agent.androidx-startup")
        // Scheduling twice still leaves a single unique work entry, which info() checks with
        // single.
        AppUpdates.schedule(ctx)
        AppUpdates.schedule(ctx)
        val wm = WorkManager.getInstance(ctx)
        fun info(): WorkInfo = wm.getWorkInfosForUniqueWork("app_update").get().single()
        // A periodic run that ends in success is queued again a period ahead; a retry would come
        // back within a minute, with one attempt counted.
        fun ran() = info().state == WorkInfo.State.ENQUEUED && info().nextScheduleTimeMillis > System.currentTimeMillis() + 3_600_000
        // WorkManager runs the job on its own threads, so the test polls in real time for up to 20
        // seconds.
        val deadline = System.currentTimeMillis() + 20_000
        while (!ran() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(50)
        }
        assertTrue(ran())
        // No retry was counted, so the refused signature ended the run as a success.
        assertEquals(0, info().runAttemptCount)
        // After the refusal there is no install session, no saved apk and no notification.
        assertTrue(ctx.packageManager.packageInstaller.allSessions.isEmpty())
        assertNull(Updater.savedApk(ctx))
        assertEquals(0, notifications.size)
    }

    @Test fun theCheckTellsUpToDateUnsignedAndNotEnrolledApart() = runBlocking {
        // With no update offered, prepare returns null and the check reports the current version.
        assertNull(Updater.prepare(ctx))
        assertEquals(UpdateResult.UpToDate("0.37"), Updater.checkAndInstall(ctx))
        offerUnsigned()
        assertEquals(UpdateResult.BadSignature, Updater.checkAndInstall(ctx))
        // prepare reports the bad signature by throwing Updater.Fermo, which carries the same
        // result as checkAndInstall.
        assertEquals(UpdateResult.BadSignature, runCatching { Updater.prepare(ctx) }.exceptionOrNull().let { (it as Updater.Fermo).result })
        Config.setEnrolled(ctx, false)
        // The check reports NotEnrolled before any signature is looked at.
        assertEquals(UpdateResult.NotEnrolled, Updater.checkAndInstall(ctx))
    }

    @Test fun theInstallerAsksForConfirmationOrFallsBackToTheSavedFile() {
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // Sends the receiver a PackageInstaller status, with an optional intent, the way the
        // installer reports back, and idles so the receiver runs.
        fun result(status: Int, extra: Intent? = null) {
            ctx.sendBroadcast(Intent(ctx, UpdateInstallReceiver::class.java)
                .putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, extra))
            ShadowLooper.idleMainLooper()
        }
        // A failure with no saved apk posts nothing.
        result(PackageInstaller.STATUS_FAILURE)
        assertEquals(0, notifications.size)
        // When the user must act, the notification opens the system's confirmation intent.
        result(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm)
        assertEquals("android.content.pm.action.CONFIRM_INSTALL",
            shadowOf(notifications.single().contentIntent).savedIntent.action)

        Updater.saveApk(ctx, "apk".toByteArray())
        // With a saved apk, the same failure posts a notification that opens the file through the
        // app's content provider.
        result(PackageInstaller.STATUS_FAILURE)
        val open = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content://com.galvanix.agent.updates/updates/blocker-update.apk", open.data.toString())
    }
}
