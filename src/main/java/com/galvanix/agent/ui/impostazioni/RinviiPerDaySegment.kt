package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.SegmentedControl
import kotlinx.coroutines.CoroutineScope

internal class RinviiPerDaySegment(
    private val perDay: MutableState<Int>,
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
) {
    @Composable
    fun LazyItemScope.Content() {
        SegmentedControl(
            options = (0..5).map { it.toString() },
            selected = perDay.value.coerceIn(0, 5),
            onSelect = RinviiPerDayAction(scope, perDay, repo),
        )
    }
}
