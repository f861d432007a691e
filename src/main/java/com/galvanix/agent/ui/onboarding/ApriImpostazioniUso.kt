package com.galvanix.agent.ui.onboarding

import android.content.Context
import android.content.Intent
import android.provider.Settings

// Apre le impostazioni di accesso ai dati di utilizzo.
internal class ApriImpostazioniUso(
    private val ctx: Context,
) : () -> Unit {
    /**
     * Usage access cannot be requested from the app, so the user must grant it on this system
     * screen.
     */
    override fun invoke() = apri(ctx, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
}
