package com.galvanix.agent.ui.profili

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.InstalledAppEntity
import com.galvanix.agent.ui.components.CardBox
import kotlinx.coroutines.CoroutineScope

// Item content of the profile list: one card per profile. As a LazyItemScope extension, this is
// callable only inside a lazy list item block.
@Composable
private fun LazyItemScope.ProfileItemContent(
    items: List<ProfileUi>,
    installed: State<List<InstalledAppEntity>>,
    scope: CoroutineScope,
    repo: BlockerRepository,
    msg: MutableState<String>,
    reload: MutableIntState,
    index: Int,
) {
        // Index must be below items.size, so the lazy list's item count must come from this same
        // list.
        val ui = items[index]
        CardBox {
            ProfileCardContent(ui, installed, scope, repo, msg, reload)
        }
}
