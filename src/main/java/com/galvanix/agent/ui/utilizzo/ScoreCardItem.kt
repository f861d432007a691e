/*
 * Shows the score card for the whole period, or for a selected day by copying that day's values
 * over the period score, with the day's long date as subtitle.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ScoreCardItem(
    private val dSel: RapportoViewModel.DayScore?,
    private val sc: RapportoViewModel.Score,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Fields of sc not set in the copy keep their period values.
        val scSh = if (dSel == null) sc else dSel.run {
            sc.copy(
                value = score, objectives = obiettivi,
                distraction = distrazione, pickups = sblocchi,
                deltaDistr = deltaDistr, deltaPk = deltaPk
            )
        }
        ScoreCard(scSh, dSel?.let { giornoLungo(it.day) })
    }
}
