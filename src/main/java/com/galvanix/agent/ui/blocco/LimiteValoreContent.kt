/*
 * Shows the limit value for one app from the current usage map and open counts.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity

@Composable
internal fun ColumnScope.LimiteValoreContent(
    app: AppEntity,
    aperture: Map<String, Int>,
    usoMs: MutableState<Map<String, Long>>,
) {
        // Reading usoMs.value here makes this scope recompose when usage changes.
        LimiteValore(app, usoMs.value, aperture)
    }
