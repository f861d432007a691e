package com.galvanix.agent.ui.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri

// Apre le impostazioni del permesso di sovrapposizione per questa app.
class ApriImpostazioniOverlay(private val ctx: Context) : () -> Unit {
    override fun invoke() {
        // The URI is built from ctx.packageName, so it follows the running app's package id.
        apri(ctx,
            Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
            Uri.parse("package:" + ctx.packageName)))
    }
}
