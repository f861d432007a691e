/*
 * Requests removal of one device, shows the result as a toast, then reloads the shared device,
 * name and loaded states.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

internal suspend fun deleteDevice(
    repository: BlockerRepository,
    id: String,
    onDone: () -> Unit,
    context: Context,
    deviceState: MutableState<Dev?>,
    nameState: MutableState<String>,
    loadedState: MutableState<Boolean>
) {
    val ok = repository.post("/devices/$id/request-removal", "{}")
    toast(context, if (ok) tr("dv.rimozioneRichiesta") else tr("dv.rimozioneNo"))
    ricarica(repository, id, deviceState, nameState, loadedState)
    // onDone runs only if the reload left deviceState null, whether or not the removal request
    // succeeded.
    if (deviceState.value == null) onDone()
}
