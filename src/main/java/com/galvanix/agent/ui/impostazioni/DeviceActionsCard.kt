/*
 * Renders a card of device actions in a lazy list item: rename, block on/off, and an update
 * command. The name, rename, device and loaded states are owned by the caller and handed in as
 * MutableState, so changes made by the actions reach the owning screen.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.ToggleSwitch
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.DeviceActionsCard(
    device: Dev,
    nameState: MutableState<String>,
    renameState: MutableState<Boolean>,
    scope: CoroutineScope,
    repository: BlockerRepository,
    id: String,
    deviceState: MutableState<Dev?>,
    loadedState: MutableState<Boolean>,
    context: Context
) {
    CardBox {
        // Nome dispositivo modificabile
        RigaAzione(tr("dv.rinomina"), nameState.value, onClick = remember { ToggleRinominaAction(renameState) })
        // The edit field and save button appear only while renameState is true.
        if (renameState.value) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The platform name serves as placeholder while the name field is empty.
                FieldText(
                    value = nameState.value,
                    onChange = remember { NameChangeHandler(nameState) },
                    label = tr("dv.nomeDispositivo"),
                    placeholder = device.platform
                )
                // Save is disabled for blank or whitespace-only names.
                PrimaryButton(
                    text = tr("dv.salvaNome"),
                    enabled = nameState.value.isNotBlank(),
                    onClick = SaveNameAction(scope, repository, id, nameState, renameState, deviceState, loadedState)
                )
            }
        }
        // The switch shows device.active as passed in, so it moves only after the caller
        // recomposes with an updated device.
        Divisore()
        // Toggle di attivazione del blocco
        RigaAzione(
            titolo = tr("dv.bloccoAttivo"),
            sotto = if (device.active) tr("dv.bloccoAttivoSub") else tr("dv.bloccoSospeso"),
            destra = {
                ToggleSwitch(
                    checked = device.active,
                    onChange = DeviceToggleAction(device, scope, repository, id, context, deviceState, nameState, loadedState)
                )
            },
            onClick = null
        )
        // A blank version string falls back to a translated unknown-version label.
        Divisore()
        // Aggiorna
        RigaAzione(tr("dv.aggiorna"), device.versione.ifBlank { tr("dv.versioneIgnota") }, onClick = {
            scope.launch {
                // Posts an empty JSON body and does not reload the device; the toast alone reports
                // whether the post succeeded.
                val ok = repository.post("/devices/$id/update-now", "{}")
                toast(context, if (ok) tr("dv.comandoInviato") else tr("dv.nonCollegato"))
            }
        })
    }
}
