/*
 * Chooses the content of one lazy-list item from the condition list. With no conditions it shows
 * an empty-state card that is given onOpenCosa, otherwise a card holding the condition rows.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Item delle condizioni: scheda vuota se non ce ne sono, altrimenti l'elenco. */
internal class ObiettiviTabCosaSblocchiItem(
    private val cond: List<Pair<String, String>>,
    private val onOpenCosa: () -> Unit,
    private val met: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                if (cond.isEmpty()) {
                    com.galvanix.agent.ui.components.CardBox { ObiettiviTabEmptyContent(
        onOpenCosa = onOpenCosa,
    )() }
                } else {
                    // this is CardBox's content receiver, passed on as the ColumnScope the chips
                    // content expects.
                    com.galvanix.agent.ui.components.CardBox { ObiettiviTabChipsContent(
        cond = cond,
        met = met,
    )(this) }
                }
    }
}
