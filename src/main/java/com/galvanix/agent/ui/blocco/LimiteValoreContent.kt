package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity

internal class LimiteValoreContent(
    private val app: AppEntity,
    private val aperture: Map<String, Int>,
    private val usoMs: MutableState<Map<String, Long>>,
) : @Composable (ColumnScope) -> Unit {
    @Composable override fun invoke(scope: ColumnScope) {
        // usoMs.value is read here rather than captured at construction, so each render uses the
        // current usage map.
        scope.LimiteValore(app, usoMs.value, aperture)
    }
}
