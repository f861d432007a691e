package com.galvanix.agent

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** Controllo aggiornamenti in background. Se c'è una versione più nuova la
 *  verifica e, se serve la conferma manuale, notifica "Aggiorna ora". */
class UpdateWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val ctx = applicationContext
        // Only Error is retried. Returning success on BadSignature stops a rejected file from
        // being downloaded again at once.
        return when (val r = Updater.checkAndInstall(ctx)) {
            is UpdateResult.Error -> Result.retry() // errore di rete/server, riprova dopo
            is UpdateResult.Confirm -> {            // install silenzioso non disponibile (MIUI)
                // The notification carries the install intent, so nothing installs until the user
                // acts.
                Notifications.updateReady(ctx, r.intent)
                Result.success()
            }
            else -> Result.success()                // UpToDate / NoPermission / NotEnrolled / BadSignature
        }
    }
}
