/*
 * Schedules the goal reminder, fires its alarm through the AlarmManager shadow, and checks whether
 * a notification was posted and whether the alarm was set again.
 */
package com.galvanix.agent

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GoalReminderTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
    /**
     * This is a getter, so each read returns the notifications posted up to that moment.
     */
    private val posted get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The !! makes the test fail when no alarm is pending. Idling the looper lets the alarm's
     * receiver run before the assertions.
     */
    private fun fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        ShadowLooper.idleMainLooper()
    }

    @Test fun theAlarmAtTheChosenTimePostsTheReminderUnlessTodaysGoalsAreMet() {
        FakeAndroidKeyStore.install()
        Config.setGoalReminder(ctx, true, "07:30")
        GoalReminder.reschedule(ctx, true, "07:30")
        // The trigger time is read in AgentClock.zone, the same zone the reminder time is meant
        // in.
        val at = Instant.ofEpochMilli(alarms.peekNextScheduledAlarm()!!.triggerAtMs).atZone(AgentClock.zone)
        assertEquals(LocalTime.of(7, 30), at.toLocalTime())
        val ahead = Duration.between(ZonedDateTime.now(AgentClock.zone), at)
        // The alarm is the next 07:30, so it lies in the future and at most one day ahead.
        assertTrue(ahead > Duration.ZERO && ahead <= Duration.ofDays(1))

        BlockState.goalsMet = false
        fire()
        assertEquals(listOf("Promemoria obiettivi"), posted.map { it.extras.getString("android.title") })
        // Fired, it sets itself again.
        assertTrue(alarms.peekNextScheduledAlarm() != null)

        ctx.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // Goals count as met for today because the flag is set together with today's
        // conditionsDay.
        BlockState.goalsMet = true; BlockState.conditionsDay = BlockState.localDay()
        fire()
        assertEquals(0, posted.size)

        // Turning the reminder off removes the pending alarm.
        GoalReminder.reschedule(ctx, false, "07:30")
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
