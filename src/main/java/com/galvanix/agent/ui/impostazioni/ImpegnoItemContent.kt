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

@Composable
internal fun LazyItemScope.ImpegnoExtendCard(extendDays: MutableState<String>, busy: MutableState<Boolean>, scope: CoroutineScope, repo: BlockerRepository, msg: MutableState<String?>, reload: MutableIntState) {
    CardBox { ImpegnoCardContent(extendDays, busy, scope, repo, msg, reload) }
}
