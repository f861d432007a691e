package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

import org.json.JSONObject

/** Pipeline del dialog "Cambia password" (vedi [CambiaPasswordScreen]): chiama il backend e
 *  scrive il messaggio, resettando il "busy". */
internal class CambiaPasswordAction(private val repo: BlockerRepository, private val old: MutableState<String>, private val nuova: MutableState<String>, private val msg: MutableState<String?>, private val busy: MutableState<Boolean>) {
    suspend fun run() {
        // Sends whatever the fields hold, untrimmed, under the keys old_password and new_password.
        val body = JSONObject().put("old_password", old.value).put("new_password", nuova.value).toString()
        // Any false result from post shows the wrong-password message.
        msg.value = if (repo.post("/accounts/change-password", body)) tr("set.pwAggiornata") else tr("set.pwErrata")
        // Cleared only after the message is set.
        busy.value = false
    }
}
