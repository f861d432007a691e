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

// Item content of the profile list: one card per profile.
private class ProfileItemContent(
    private val items: List<ProfileUi>,
    private val installed: State<List<InstalledAppEntity>>,
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val msg: MutableState<String>,
    private val reload: MutableIntState,
) {
    /**
     * As a LazyItemScope extension, this is callable only inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Index must be below items.size, so the lazy list's item count must come from this same
        // list.
        val ui = items[index]
        CardBox {
            ProfileCardContent(ui, installed, scope, repo, msg, reload)
        }
    }
}
