package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * Callback di salvataggio del fuso: invia al backend il fuso del telefono e,
 * se accettato, lo rende il fuso corrente. internal: invocato cross-file da
 * la sezione fuso (ImpCategorie.kt).
 */
@Suppress("ktlint", "GENERATED_CODE")
internal class TimezoneSaveAction(
    private val scope: CoroutineScope,
    private val repository: BlockerRepository,
    private val phone: String,
    private val tzMsg: MutableState<String?>,
    private val current: MutableState<String?>
) : Lambda<Unit>(0),
    Function0<Unit> {
    override operator fun invoke(): Unit = this@TimezoneSaveAction.launchSave()

    private fun launchSave() {
        // The request runs in scope, so invoke returns at once, and cancelling scope drops a
        // pending save.
        scope.launch {
            val body =
                JSONObject()
                    .put("timezone", phone)
                    .toString()
            val ok = repository.patch("/accounts/me/timezone", body)
            // The message is set on both outcomes. current changes only on success, so a rejected
            // save keeps the previous zone shown.
            tzMsg.value = if (ok) {
                tr("set.fusoOk")
            } else {
                tr("set.fusoNo")
            }
            if (ok) current.value = phone
        }
    }
}
