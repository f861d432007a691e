/*
 * Shows two figures side by side: the time for day gO and the average daily time across obGiorni.
 * Both are minutes converted to milliseconds for fmtOre.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.utilizzo.giornoBreve
import kotlin.ranges.coerceAtLeast

internal class AndamentoMediaItem(
    private val gO: Pair<String, Int>,
    private val min: Int,
    private val obGiorni: MutableState<List<Pair<String, Int>>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Numeri(
            listOf(
                fmtOre(gO.second * 60_000L) to giornoBreve(gO.first),
                fmtOre(min * 60_000L / obGiorni.value.size.coerceAtLeast(1)) to
                        tr("an.mediaGiorno")
            )
        )
    }
}
