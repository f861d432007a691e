/*
 * Draws the four-option segmented control for the trend screen, with labels looked up through tr
 * and the chosen index stored in tab.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.i18n.tr

internal class AndamentoTabItem(
    private val tab: MutableIntState,
    private val selU: MutableIntState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Choosing a tab also sets selU to -1, so any selection made under the previous tab is not
        // carried over to the new one.
        SegmentedControl(
            listOf(
                tr(
                    "an.fila"
                ),
                tr(
                    "an.uso"
                ),
                tr(
                    "an.distrazione"
                ),
                tr(
                    "an.obiettivi"
                )
            ), tab.intValue, { tab.intValue = it; selU.intValue = -1 })
    }
}
