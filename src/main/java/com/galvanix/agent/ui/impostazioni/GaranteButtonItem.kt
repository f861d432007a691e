/*
 * Shows the create-guardian button, which reads the name and both permission flags from state
 * owned by the caller and passes them to the view model.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.AddGuardianButton(busy: androidx.compose.runtime.State<Boolean>, name: androidx.compose.runtime.MutableState<String>, canUnlock: androidx.compose.runtime.MutableState<Boolean>, canApprove: androidx.compose.runtime.MutableState<Boolean>, vm: ImpViewModel) {
    PrimaryButton(
        if (busy.value) tr("al.creando") else tr("al.creaGarante"),
        enabled = name.value.isNotBlank() &&
            (canUnlock.value || canApprove.value) && !busy.value,
    ) { vm.createGuardian(name.value.trim(), canUnlock.value, canApprove.value) }
}
