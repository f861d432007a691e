/*
 * Submits the onboarding form according to the current Modo, calling the matching AccountApi
 * method and writing any failure message into errore. Successful register, login, verify, reset
 * and Google-with-password calls all continue through dopoAccesso, with manda true only after
 * registration; a successful forgot request instead moves to REIMPOSTA. Form fields are shared
 * MutableState values read at call time.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.ui.i18n.tr

internal suspend fun inviaAccount(
    ctx: Context, modo: MutableState<Modo>, email: MutableState<String>,
    password: MutableState<String>, errore: MutableState<String>,
    store: OnboardingStore, avanti: () -> Unit,
    cfg: MutableState<AccountApi.AuthConfig?>,
    codice: MutableState<String>, googleToken: MutableState<String>,
) {
    when (modo.value) {
        Modo.REGISTRA -> {
            // An empty email or password stops before any network call; the same check guards
            // ACCEDI.
            if (email.value.isEmpty() || password.value.isEmpty()) { errore.value = tr("au.inserisci"); return }
            val r = AccountApi.register(ctx, email.value, password.value)
            if (r.ok) dopoAccesso(ctx, store, avanti, cfg, modo, errore, manda = true) else errore.value = r.message
        }
        Modo.ACCEDI -> {
            if (email.value.isEmpty() || password.value.isEmpty()) { errore.value = tr("au.inserisci"); return }
            val r = AccountApi.login(ctx, email.value, password.value)
            if (r.ok) dopoAccesso(ctx, store, avanti, cfg, modo, errore, manda = false) else errore.value = r.message
        }
        Modo.CODICE -> {
            val r = AccountApi.verify(codice.value)
            if (r.ok) dopoAccesso(ctx, store, avanti, cfg, modo, errore, manda = false) else errore.value = r.message
        }
        Modo.DIMENTICATA -> {
            if (email.value.isEmpty()) { errore.value = tr("au.inserisciEmail"); return }
            val r = AccountApi.forgot(email.value)
            // Clears code and password so the reset form starts empty, while email stays for the
            // reset call.
            if (r.ok) { modo.value = Modo.REIMPOSTA; codice.value = ""; password.value = "" }
            else errore.value = r.message
        }
        Modo.REIMPOSTA -> {
            val r = AccountApi.reset(ctx, email.value, codice.value, password.value)
            if (r.ok) dopoAccesso(ctx, store, avanti, cfg, modo, errore, manda = false) else errore.value = r.message
        }
        Modo.GOOGLE_PW -> {
            // Reuses the token saved by accessoGoogle when the server answered password_required.
            val r = AccountApi.google(ctx, googleToken.value, password.value)
            if (r.ok) dopoAccesso(ctx, store, avanti, cfg, modo, errore, manda = false) else errore.value = r.message
        }
        else -> Unit
    }
}
