package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AccountApi

/** Pipeline del dialog "Elimina account" (vedi [EliminaAccountScreen]): chiama
 *  [AccountApi.deleteAccount] con la password e la conferma (senza spazi, in maiuscolo),
 *  resetta il "busy", poi o chiama [onDeleted] o mostra l'esito nel dialog. */
internal class EliminaAccountAction(
    private val onDeleted: () -> Unit,
    private val pw: MutableState<String>,
    private val conferma: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String?>,
) {
    suspend fun run() {
        // trim removes only leading and trailing spaces, so " elimina " becomes "ELIMINA" but
        // inner spaces stay.
        val esito = AccountApi.deleteAccount(pw.value, conferma.value.trim().uppercase())
        // Cleared before branching, so it is reset on success as well, before onDeleted runs.
        busy.value = false
        if (esito.ok) onDeleted() else msg.value = esito.message
    }
}
