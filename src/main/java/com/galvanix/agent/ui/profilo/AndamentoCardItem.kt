/*
 * Builds a lazy-list item that shows the day series as a ring calendar inside a padded card. Taps
 * on the calendar update the shared selected-day state, which other items read.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.components.CardBox

internal fun andamentoCardItem(
    giorni: MutableState<List<GiornoSerie>>,
    scelto: MutableState<GiornoSerie?>,
): @Composable LazyItemScope.() -> Unit = {
    CardBox {
        Box(Modifier.padding(10.dp), contentAlignment = Alignment.TopStart) {
            CalendarioAnelli(
                giorni.value.map {
                    GiornoStreak(it.day, it.stato, it.pct, it.obiettivi, it.blocco, it.ricarica, it.oggi)
                },
                scelto.value?.day,
            ) { g ->
                // Tapping the selected day again clears the selection
                val serie = giorni.value.firstOrNull { it.day == g.day }
                // A tapped day not found in giorni also clears the selection. Any other day
                // replaces it, so this handler only ever stores an entry of the current list.
                scelto.value = if (serie != null && serie != scelto.value) serie else null
            }
        }
    }
}
