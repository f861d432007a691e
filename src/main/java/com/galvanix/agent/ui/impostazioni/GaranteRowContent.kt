package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class GaranteRowContent(
    private val onOpen: (String) -> Unit,
    private val guardian: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val s = guardian.value
        // Remembered against onOpen, so the same click object is reused across recompositions
        // until the callback changes.
        val onGarante = remember(onOpen) { GaranteOpenAction(onOpen) }
        GaranteRow(
            guardianName = s,
            endTime = null,
            onClick = onGarante,
        )
    }
}
