/*
 * Builds a lazy-list item with a three-option segmented control. The chosen index follows the
 * label order ut.tempo, ut.aperture, ut.notifiche and is written straight into metricaU.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.i18n.tr

internal fun andamentoSegmentedItem(metricaU: MutableIntState): @Composable LazyItemScope.() -> Unit = {
    SegmentedControl(listOf(tr("ut.tempo"), tr("ut.aperture"), tr("ut.notifiche")), metricaU.intValue, { metricaU.intValue = it })
}
