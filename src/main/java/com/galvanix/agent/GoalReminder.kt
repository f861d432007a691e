/*
 * Posts a daily goals reminder from a one-shot alarm. reschedule cancels any pending alarm and,
 * when enabled with a valid time, sets the next one. Each time the alarm fires, onReceive notifies
 * only if today's goals are not marked met, then arms the same time tomorrow, so the chain
 * continues day by day.
 */
package com.galvanix.agent

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvanix.agent.ui.NativeActivity
import com.galvanix.agent.ui.i18n.I18n
import java.time.ZonedDateTime

/** Promemoria giornaliero degli obiettivi (Config.goalReminder/goalReminderTime): una sveglia
 *  all'orario scelto che avvisa, se gli obiettivi di oggi non risultano già completati. */
class GoalReminder : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        if (!Config.goalReminder(ctx)) return
        // A met flag counts only when conditionsDay is today's local day, so yesterday's success
        // still triggers a reminder.
        if (!(BlockState.goalsMet && BlockState.conditionsDay == BlockState.localDay())) post(ctx)
        // Sveglia singola: la prossima è domani alla stessa ora.
        reschedule(ctx, true, Config.goalReminderTime(ctx))
    }

    companion object {
        const val CHANNEL = "blocker_reminder"
        const val NOTIF_ID = 6

        /**
         * Same request code and same intent give the same PendingIntent, so cancel in reschedule
         * removes the alarm set earlier.
         */
        private fun alarm(ctx: Context): PendingIntent = PendingIntent.getBroadcast(
            ctx, 0, Intent(ctx, GoalReminder::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        /** Punta (on) o toglie (off) la sveglia alla prossima occorrenza di hhmm; un orario non
         *  valido la toglie soltanto. */
        fun reschedule(ctx: Context, on: Boolean, hhmm: String) {
            val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first leaves at most one pending alarm.
            am.cancel(alarm(ctx))
            val min = BlockState.hhmmToMin(hhmm)
            // Off or an invalid time only cancels.
            if (!on || min < 0) return
            val now = ZonedDateTime.now(AgentClock.zone)
            var at = now.toLocalDate().atStartOfDay(AgentClock.zone).plusMinutes(min.toLong())
            // At 09:00 with a time of 08:30, today's slot is not after now, so the alarm moves to
            // tomorrow at 08:30; an exactly equal time also goes to tomorrow.
            if (!at.isAfter(now)) at = at.plusDays(1)
            // RTC_WAKEUP wakes the device; set is inexact, so delivery may be somewhat late.
            am.set(AlarmManager.RTC_WAKEUP, at.toInstant().toEpochMilli(), alarm(ctx))
        }

        private fun post(ctx: Context) {
            val en = I18n.lang == "en"
            val mgr = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating an existing channel again does not duplicate it; only its name is updated.
            mgr.createNotificationChannel(
                NotificationChannel(CHANNEL, if (en) "Goal reminder" else "Promemoria obiettivi",
                    NotificationManager.IMPORTANCE_DEFAULT)
            )
            // tab 0 is passed to NativeActivity, and CLEAR_TOP reuses an open instance.
            val open = PendingIntent.getActivity(
                ctx, NOTIF_ID,
                Intent(ctx, NativeActivity::class.java).putExtra("tab", 0)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // The fixed id replaces an earlier reminder; tapping it dismisses it.
            mgr.notify(NOTIF_ID, Notification.Builder(ctx, CHANNEL)
                .setContentTitle(if (en) "Goal reminder" else "Promemoria obiettivi")
                .setContentText(if (en) "Today's goals are still open" else "Gli obiettivi di oggi sono ancora aperti")
                .setSmallIcon(R.drawable.ic_stat_kwieta)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build())
        }
    }
}
