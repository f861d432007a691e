package com.galvanix.agent.ui.impostazioni

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * dev is the snapshot checked for pending removal. devState is the holder passed to the reload.
 */
class DeviceToggleAction(
    private val dev: Dev,
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val id: String,
    private val ctx: Context,
    private val devState: MutableState<Dev?>,
    private val name: MutableState<String>,
    private val caricato: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // A device pending removal cannot be toggled.
        if (!dev.inRimozione) {
            scope.launch {
                // A true value posts reactivate and a false value deactivate. Both send an empty
                // JSON body.
                val ok = repo.post("/devices/$id/${if (on) "reactivate" else "deactivate"}", "{}")
                // A failed call shows a toast, and the reload runs either way.
                if (!ok) toast(ctx, tr("dv.nonOra"))
                ricarica(repo, id, devState, name, caricato)
            }
        }
    }
}
