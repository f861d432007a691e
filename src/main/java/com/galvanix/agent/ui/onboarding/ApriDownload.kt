/*
 * Builds a VIEW intent for the download path under Config.httpBase and hands it to apri with the
 * captured context.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galvanix.agent.Config

// Apre la pagina di download.
internal class ApriDownload(
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() = apri(ctx, Intent(Intent.ACTION_VIEW, Uri.parse("${Config.httpBase}/download")))
}
