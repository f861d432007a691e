/*
 * Feeds notifications into NotificationCounterService through its shadow and checks which apps are
 * counted per day and per hour and which notifications are cancelled.
 */
package com.galvanix.agent

import android.app.Notification
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationCounterServiceTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun countsEachAppByHourAndCancelsWhatIsSilenced() {
        // Only com.chat is listed, both as permanently blacklisted and as silenced. Every other
        // block is turned off.
        with(BlockState) {
            deviceActive = true; wsConnected = true; behaviourActive = false; objectivesBlock = false
            whitelist = emptySet(); appLaunchLimits = emptyMap(); appSchedule = emptyMap(); appLimits = emptyMap()
            blacklistPermanent = setOf("com.chat"); appSilence = setOf("com.chat"); silenceInBlocks = false
        }
        val service = Robolectric.buildService(NotificationCounterService::class.java).create().get()
        var id = 0
        // The helper adds the notification to the shadow's active list and then hands the matching
        // StatusBarNotification to onNotificationPosted. The counter makes every id, and so every
        // key, different.
        fun post(pkg: String, ongoing: Boolean = false): String {
            val n = Notification.Builder(ctx, "c").setSmallIcon(R.drawable.ic_stat_kwieta).setOngoing(ongoing).build()
            val key = shadowOf(service).addActiveNotification(pkg, ++id, n)
            service.onNotificationPosted(service.activeNotifications.single { it.key == key })
            return key
        }
        post("com.mail"); post("com.mail")
        post("com.music", ongoing = true)
        post(ctx.packageName)
        val chat = post("com.chat")

        // Only the two com.mail posts are counted. The ongoing music notification, the app's own
        // notification and the silenced chat are all left out.
        assertEquals(mapOf("com.mail" to 2), NotificationCounterService.countsForToday(ctx))
        val hour = ZonedDateTime.now(AgentClock.zone).hour
        // Both com.mail posts fall in the current hour's slot, measured in AgentClock.zone.
        assertEquals(2, NotificationCounterService.hourlyForToday(ctx).getValue("com.mail")[hour])
        // The silenced chat notification has been removed from the active list.
        assertFalse(service.activeNotifications.any { it.key == chat })
    }
}
