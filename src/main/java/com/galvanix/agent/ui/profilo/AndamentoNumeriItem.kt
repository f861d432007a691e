/*
 * Builds the three value-and-label pairs shown as figures, with labels translated through tr. With
 * a selected day gD, the figures are its value, the daily average, and the percent gap between
 * them. Without a selection, they are the average, sett, and the delta passed in, or an en dash
 * when delta is null.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galvanix.agent.ui.i18n.tr

internal class AndamentoNumeriItem(
    private val gD: Pair<String, Long>?,
    private val media: Long,
    private val sett: Long,
    private val delta: Int?,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Numeri(
            if (gD != null) {
                // A zero or negative media would break the division, so an en dash is shown
                // instead.
                val s = if (media > 0) {
                    // Long division truncates toward zero: 90 against media 60 gives +50%, and 50
                    // against 60 gives -16%.
                    val pct = (gD.second - media) * 100 / media
                    (if (pct > 0) "+" else "") + pct + "%"
                } else {
                    "\u2013"
                }
                listOf(
                    fmtOre(gD.second) to tr("an.quelGiorno"),
                    fmtOre(media) to tr("an.mediaGiorno"),
                    s to tr("an.vsMedia"),
                )
            } else {
                listOf(
                    fmtOre(media) to tr("an.mediaGiorno"),
                    fmtOre(sett) to tr("an.ultimaSett"),
                    (delta?.let { (if (it > 0) "+" else "") + it + "%" } ?: "\u2013") to tr("an.vsPrima"),
                )
            }
        )
    }
}
