/*
 * Posts each kind of Notifications message and reads it back from the NotificationManager shadow
 * by id, checking its channel, icon, text and actions.
 */
package com.galvanix.agent

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val nm = ctx.getSystemService(NotificationManager::class.java)!!

    /**
     * Looks up a notification by its id. The id passed as the last argument of usageThreshold,
     * here 1001, is where that notification is posted.
     */
    private fun posted(id: Int): Notification = shadowOf(nm).getNotification(id)
    private fun Notification.text() = extras.getString(Notification.EXTRA_TEXT)

    @Test fun eachNotificationPostsOnItsChannelWithTheIcon() {
        Notifications.updateForeground(ctx, "Obiettivi 40% / 80%", accessibilityOff = true)
        Notifications.blockWarning(ctx, JSONObject().put("minutes", 5).put("name", "Studio").put("tokens_left", 3).put("token_minutes", 5))
        Notifications.weeklyReport(ctx, JSONObject().put("objective_sessions", 4).put("distracting_minutes", 135))
        Notifications.updateReady(ctx, Intent(Intent.ACTION_VIEW))
        Notifications.usageThreshold(ctx, "YouTube", 90, 6, 1001)

        // Ids 1 and 1001 share the blocker channel, so only four different channels are expected.
        val channels = mapOf(1 to "blocker", 2 to "blocker_warn", 3 to "blocker_weekly", 5 to "blocker_update", 1001 to "blocker")
        assertEquals(channels, channels.keys.associateWith { posted(it).channelId })
        channels.keys.forEach { assertEquals(R.drawable.ic_stat_kwieta, posted(it).smallIcon.resId) }
        // Exactly these four channels are created, and no others.
        assertEquals(channels.values.toSet(), nm.notificationChannels.map { it.id }.toSet())

        // Because accessibilityOff is true, the foreground text is the warning rather than the
        // goals line.
        assertEquals("⚠ Accessibilità spenta — non sta bloccando", posted(1).text())
        // The warning's token action reaches the blocking service; a missing score leaves no "0/100".
        val action = posted(2).actions.single()
        // The label is built from token_minutes 5 and tokens_left 3.
        assertEquals("Usa token 5 min (3)", action.title)
        val spend = shadowOf(action.actionIntent).savedIntent
        assertEquals(BlockerService::class.java.name to "com.galvanix.agent.USE_TOKEN", spend.component?.className to spend.action)
        // The weekly payload has no score field.
        assertEquals(false, posted(3).text()!!.contains("/100"))
        // The 6 passed to usageThreshold is the number of minutes left.
        assertEquals("Restano ~6 min oggi", posted(1001).text())

        // No tokens left: no expiry warning replaces the one shown; cancelWarning removes it.
        Notifications.tokenExpiring(ctx, JSONObject().put("tokens_left", 0))
        // The title still comes from blockWarning's minutes value of 5.
        assertEquals("Blocco tra 5 min", posted(2).extras.getString(Notification.EXTRA_TITLE))
        Notifications.cancelWarning(ctx)
        assertNull(shadowOf(nm).getNotification(2))
    }
}
