/*
 * Unwraps the status states for one lazy-list item and hands plain values to AdessoCard,
 * collecting the objectives block from LiveState with lifecycle awareness.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galvanix.agent.LiveState
import com.galvanix.agent.data.BehaviourEntity

/** Current status card: active behaviours and condition percentage against the threshold. */
@Composable
internal fun LazyItemScope.BloccoAdessoItem(
    nCond: Int,
    behaviours: State<List<BehaviourEntity>>,
    pct: State<Double>,
    soglia: State<Double>,
    met: State<Boolean>,
) {
    // toInt truncates toward zero, so a percentage of 79.9 shows as 79 against the threshold.
    AdessoCard(
        behaviours = behaviours.value,
        pctCond = pct.value.toInt(),
        sogliaPct = soglia.value.toInt(),
        met = met.value,
        nCond = nCond,
        objectivesBlock = LiveState.objectivesBlock.collectAsStateWithLifecycle().value,
    )
}
