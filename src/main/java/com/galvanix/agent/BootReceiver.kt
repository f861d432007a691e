/*
 * Handles each broadcast by re-arming the goal reminder first. For enrolled devices it then
 * restarts the blocker service, and after a boot it also records how many boots went unseen.
 */
package com.galvanix.agent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Alarms don't outlive a reboot or an update: the goal reminder is set again.
        GoalReminder.reschedule(context, Config.goalReminder(context), Config.goalReminderTime(context))
        if (intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED && Config.isEnrolled(context)) {
            BlockerService.ensureRunning(context)
            return
        }
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!Config.isEnrolled(context)) return
        // The boot-count work is wrapped so that a failure in it still lets the service start
        // below.
        runCatching {
            val nowCount = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
            val savedCount = Config.bootCount(context)
            val missed = BootWatch.missedBoots(savedCount, nowCount)
            if (missed > 0) Config.setPendingBootSignal(context, missed)
            // Only positive counts are saved, so the -1 fallback never overwrites a good saved
            // value.
            if (nowCount > 0) Config.saveBootCount(context, nowCount)
        }
        BlockerService.ensureRunning(context)
    }
}
