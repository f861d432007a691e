/*
 * Shows a three-option segmented control that reads the selected option from kind and sends each
 * choice to vm.setKind.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.i18n.tr

/**
 * Selettore tipo: 0 = App (per-app), 1 = Siti (per-dominio), 2 = Entrambi.
 */
internal class UtilizzoKindSelectorItem(
    private val vm: UtilizzoViewModel,
    private val kind: State<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
                // The highlighted option changes only when kind changes, because the control keeps
                // no local state.
                SegmentedControl(
                    options = listOf(tr("ut.app"), tr("ut.siti"), tr("ut.entrambi")),
                    selected = kind.value,
                    onSelect = { vm.setKind(it) },
                )
    }
}
