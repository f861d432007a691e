/*
 * Shows the guardian row, taking the name from the guardian state and opening the "garante" screen
 * on click.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.GaranteRowContent(onOpen: (String) -> Unit, guardian: State<String?>) {
    val s = guardian.value
    // Keyed on onOpen, so the action is rebuilt only when the callback changes.
    val onGarante = remember(onOpen) { GaranteOpenAction(onOpen) }
    GaranteRow(
        name = s,
        sub = null,
        onClick = onGarante,
    )
}
