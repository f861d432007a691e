package com.galvanix.agent.ui.impostazioni

import android.content.Context

// Apre la pagina /privacy del sito
internal class OpenPrivacyWeb(private val ctx: Context) : () -> Unit {
    /**
     * Hands ctx to openWeb with the site path "/privacy".
     */
    override fun invoke() {
        openWeb(ctx, "/privacy")
    }
}
