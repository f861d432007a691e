package com.galvanix.agent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

/** Riceve il risultato di PackageInstaller.
 *  - STATUS_PENDING_USER_ACTION: notifica con l'intent di conferma di sistema.
 *  - fallimento: notifica per aprire l'APK salvato, se presente. */
class UpdateInstallReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // A missing status counts as a failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Without the system confirmation intent there is nothing to offer, so nothing is
                // shown.
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // NEW_TASK is required because the intent starts outside any activity.
                Notifications.updateReady(ctx, confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            PackageInstaller.STATUS_SUCCESS -> { /* installato: niente da fare */ }
            else -> {
                Log.w("UpdateInstall", "installazione fallita: ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                // Falls back to opening the saved APK. No notification is shown if none was saved.
                Updater.savedApk(ctx)?.let { Notifications.updateReady(ctx, Updater.viewIntent(ctx, it)) }
            }
        }
    }
}
