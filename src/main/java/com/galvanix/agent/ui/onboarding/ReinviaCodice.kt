/*
 * Asks the server to resend the verification code and reports success or the server's message
 * through errore.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.ui.i18n.tr

internal suspend fun reinviaCodice(errore: MutableState<String>) {
    val r = AccountApi.resendVerify()
    errore.value = if (r.ok) tr("au.inviato") else r.message
}
