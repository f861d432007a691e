package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr

internal class GaranteButtonItem(
    private val busy: androidx.compose.runtime.State<Boolean>,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val canUnlock: androidx.compose.runtime.MutableState<Boolean>,
    private val canApprove: androidx.compose.runtime.MutableState<Boolean>,
    private val vm: ImpViewModel,
) {
    @androidx.compose.runtime.Composable
    operator fun LazyItemScope.invoke() {
        // Creation needs a non-blank name, at least one permission and no creation in progress.
        // The name is trimmed, so surrounding spaces never reach createGuardian.
        PrimaryButton(
            if (busy.value) tr("al.creando") else tr("al.creaGarante"),
            enabled = name.value.isNotBlank() &&
                (canUnlock.value || canApprove.value) && !busy.value,
        ) { vm.createGuardian(name.value.trim(), canUnlock.value, canApprove.value) }
    }
}
