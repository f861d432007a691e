/*
 * Picks one of two contents inside a single CardBox from the device's inRimozione flag. The tap
 * handler does no work itself: it launches deleteDevice on the caller's scope and passes on the
 * repository, id, onDone, context and the three mutable states unchanged, so any change to them
 * happens there.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.red
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scheda "Rimuovi dispositivo" del dettaglio: se la rimozione è già in corso
 * mostra solo un avviso, altrimenti la riga d'azione che avvia la rimozione.
 */
@Composable
fun DeviceRemoveCard(
    d: Dev,
    id: String,
    scope: CoroutineScope,
    repo: BlockerRepository,
    onDone: () -> Unit,
    ctx: Context,
    devState: MutableState<Dev?>,
    nameState: MutableState<String>,
    caricatoState: MutableState<Boolean>,
) {
    CardBox {
        // When inRimozione is true, only the notice is shown and no action row exists, so this
        // card cannot start a second removal of the same device.
        when {
            d.inRimozione -> Muted(tr("dv.giaInRimozione"), Modifier.padding(16.dp))
            else -> RigaAzione(
                tr("dv.rimuoviDispositivo"), tr("dv.rimuoviSub"), red
            ) { scope.launch { deleteDevice(repo, id, onDone, ctx, devState, nameState, caricatoState) } }
        }
    }
}
