/*
 * Draws one equally weighted Metodo per key in UNLOCK_METHODS, 8 dp apart in a top-aligned row.
 * The key equal to selMethod.value shows as selected, and a tap writes that key into selMethod.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.ImpegnoMethodPick(selMethod: MutableState<String>) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // getValue throws if ICONE_METODO has no entry for a key, and remember(k) keeps one click
        // lambda per key across recompositions.
        UNLOCK_METHODS.forEach { k ->
            Metodo(Modifier.weight(1f),
                ICONE_METODO.getValue(k), tr("im.mc.$k"),
                selMethod.value == k, remember(k) { { selMethod.value = k } })
        }
    }
}
