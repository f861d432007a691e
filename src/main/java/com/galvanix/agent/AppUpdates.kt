/*
 * Registers a background update job that runs every six hours under one unique name, and passes
 * direct update checks on to Updater.
 */
package com.galvanix.agent

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object AppUpdates {

    fun schedule(ctx: Context) {
        // KEEP leaves an already enqueued job as it is, and runCatching swallows any exception
        // from the enqueue call.
        runCatching {
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                "app_update",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(UpdateWorker::class.java, 6, TimeUnit.HOURS).build(),
            )
        }
    }

    suspend fun checkAndInstall(ctx: Context): UpdateResult =
        Updater.checkAndInstall(ctx)
}
