/*
 * Builds the daily count selector with six choices, 0 through 5, and saves taps through
 * RinviiPerDayAction.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.SegmentedControl
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.RinviiPerDayItem(perDay: MutableState<Int>, scope: CoroutineScope, repo: BlockerRepository) {
    SegmentedControl(
        options = (0..5).map { it.toString() },
        selected = perDay.value.coerceIn(0, 5),
        onSelect = RinviiPerDayAction(scope, perDay, repo),
    )
}
