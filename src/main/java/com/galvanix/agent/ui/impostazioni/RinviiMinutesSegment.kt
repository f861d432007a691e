/*
 * Builds the three-choice delay selector and sends taps to RinviiMinutesAction, which gets the
 * same opts list so that indexes match.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.SegmentedControl
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.RinviiMinutesSegment(minutes: MutableState<Int>, scope: CoroutineScope, repo: BlockerRepository, ctx: Context) {
    val opts = listOf(5, 10, 15)
    SegmentedControl(
        options = opts.map { "$it min" },
        selected = opts.indexOf(minutes.value).coerceAtLeast(0),
        onSelect = RinviiMinutesAction(opts, scope, repo, ctx, minutes),
    )
}
