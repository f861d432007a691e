/*
 * Shows three goal figures: the number of days in obGiorni with a positive value, the total goal
 * time min, and its daily average, with minutes converted to milliseconds for fmtOre.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.ui.i18n.tr
import kotlin.ranges.coerceAtLeast

internal class AndamentoNumeriObiettivi(
    private val min: Int,
    private val obGiorni: MutableState<List<Pair<String, Int>>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Numeri(
            listOf(
                obGiorni.value.count { it.second > 0 }
                    .toString() to tr("an.giorniConObiettivi"),
                fmtOre(min * 60_000L) to tr("an.tempoObiettivi"),
                fmtOre(min * 60_000L / obGiorni.value.size.coerceAtLeast(1)) to
                        tr("an.mediaGiorno")
            )
        )
    }
}
