/*
 * Draws the guarantor card body as a single GaranteRow showing the current guardian value, with
 * null as its second argument and an open handler.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.GaranteCardContent(onOpen: (String) -> Unit, guardian: State<String?>) {
    val g = guardian.value
    // Keyed on onOpen, so a new handler is built only when the callback changes.
    val openGarante = remember(onOpen) {
        GaranteOpenAction(onOpen)
    }
    GaranteRow(
        g,
        null,
        openGarante
    )
}
