/*
 * Checks the boot receiver by sending real broadcasts under Robolectric and then reading back the
 * service it started and what it stored in Config. Each test first sets enrolment, the stored boot
 * count and the system's Settings.Global.BOOT_COUNT, then sends one action.
 */
package com.galvanix.agent

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()

    @Before fun keystore() = FakeAndroidKeyStore.install()

    /**
     * Setting the package limits delivery to this app's receivers, and idling the main looper
     * delivers the broadcast. The helper returns the class name of the next started service, or
     * null when nothing started.
     */
    private fun broadcast(action: String): String? {
        ctx.sendBroadcast(Intent(action).setPackage(ctx.packageName))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return shadowOf(ctx).nextStartedService?.component?.className
    }

    @Test fun bootRecordsTheMissedBootsAndStartsTheService() {
        Config.setEnrolled(ctx, true)
        Config.saveBootCount(ctx, 5)
        Config.setPendingBootSignal(ctx, 0)
        Settings.Global.putInt(ctx.contentResolver, Settings.Global.BOOT_COUNT, 8)
        Config.setGoalReminder(ctx, true, "20:30")
        assertEquals(BlockerService::class.java.name, broadcast(Intent.ACTION_BOOT_COMPLETED))
        // With a stored count of 5 and a system count of 8, the pending signal becomes 2 and the
        // stored count moves up to 8.
        assertEquals(2 to 8, Config.pendingBootSignal(ctx) to Config.bootCount(ctx))
        // The goal reminder's alarm, lost with the reboot, is set again.
        assertNotNull(shadowOf(ctx.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }

    @Test fun anUpdateRestartsWithoutCountingAndNothingStartsBeforeEnrolment() {
        Config.setEnrolled(ctx, true)
        Config.saveBootCount(ctx, 5)
        Config.setPendingBootSignal(ctx, 0)
        Settings.Global.putInt(ctx.contentResolver, Settings.Global.BOOT_COUNT, 8)
        // A package replacement still restarts the service.
        assertEquals(BlockerService::class.java.name, broadcast(Intent.ACTION_MY_PACKAGE_REPLACED))
        // Both values stay as they were set: the signal stays 0 and the stored count stays 5,
        // although the system count is 8.
        assertEquals(0 to 5, Config.pendingBootSignal(ctx) to Config.bootCount(ctx))

        Config.setEnrolled(ctx, false)
        // Once enrolment is cleared, the same boot broadcast starts no service.
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED))
    }
}
