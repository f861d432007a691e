/*
 * Signs in with a Google ID token for the configured web client ID, then completes onboarding,
 * switches to the password step, or shows the server's message.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.ui.i18n.tr

internal suspend fun accessoGoogle(
    ctx: Context, cfg: MutableState<AccountApi.AuthConfig?>, errore: MutableState<String>,
    googleToken: MutableState<String>, store: OnboardingStore, avanti: () -> Unit,
    modo: MutableState<Modo>,
) {
    // Needs cfg loaded first; a null config throws here.
    val webId = cfg.value!!.googleWebClientId
    val token = googleIdToken(ctx, webId)
    if (token == null) { errore.value = tr("au.googleAnnullato"); return }
    // Kept so the GOOGLE_PW step can resend the same token.
    googleToken.value = token
    val r = AccountApi.google(ctx, token)
    if (r.ok) dopoAccesso(ctx, store, avanti, cfg, modo, errore, manda = false)
    else if (r.code == "password_required") { modo.value = Modo.GOOGLE_PW; errore.value = r.message }
    else errore.value = r.message
}
