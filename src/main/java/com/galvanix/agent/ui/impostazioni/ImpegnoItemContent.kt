/*
 * Places the commitment card as a lazy list item by wrapping ImpegnoCardContent in a CardBox.
 * Every shared state is passed through unchanged, so the item, card and action all read and write
 * the same extendDays, busy, msg and reload holders.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import kotlinx.coroutines.CoroutineScope

// ---------- Impegno corrente ----------

internal class ImpegnoItemContent(
    private val extendDays: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val msg: MutableState<String>,
    private val reload: MutableIntState,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        CardBox(content = ImpegnoCardContent(extendDays, busy, scope, repo, msg, reload))
    }
}
