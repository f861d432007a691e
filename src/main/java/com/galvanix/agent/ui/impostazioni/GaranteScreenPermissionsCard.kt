/*
 * Two toggle rows, unlock and approve, each showing its boolean state and writing flips back
 * through a remembered update callback.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun ColumnScope.GaranteScreenPermissionsCard(canUnlock: MutableState<Boolean>, canApprove: MutableState<Boolean>) {
    val unlockLabel = tr("al.puoSbloccare")
    val unlockChecked = canUnlock.value
    // Both callbacks are remembered without keys, so each keeps the state object from the first
    // composition; passing a different state later does not rebind them.
    val onUnlockChange = remember {
com.galvanix.agent.ui.impostazioni.GaranteScreenCanUnlockUpdate(canUnlock)
}
    TogRow(unlockLabel,
unlockChecked,
onUnlockChange)
    val approveLabel = tr("al.puoApprovare")
    val approveChecked = canApprove.value
    val onApproveChange = remember {
com.galvanix.agent.ui.impostazioni.GaranteScreenCanApproveUpdate(canApprove)
}
    TogRow(approveLabel,
approveChecked,
onApproveChange)
}
