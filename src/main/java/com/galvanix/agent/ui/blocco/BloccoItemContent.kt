package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galvanix.agent.data.BehaviourEntity
import com.galvanix.agent.ui.components.CardBox

/**
 * Lazy-list item that puts the behaviour card inside a CardBox; the item scope it receives is
 * never read.
 */
internal class BloccoItemContent(
    private val behaviours: State<List<BehaviourEntity>>,
    private val onOpenBlocco: (String) -> Unit,
    private val selMode: MutableState<Boolean>,
    private val sel: MutableState<Set<String>>,
    private val tieni: (String) -> Unit,
    private val vm: BloccoViewModel,
) : @Composable (@Suppress("UNUSED_PARAMETER") LazyItemScope) -> Unit {
    @Composable override fun invoke(item: LazyItemScope) {
        CardBox {
            // The inner content is invoked with the CardBox receiver, so it lays out inside the
            // card.
            BehaviourCardContent(behaviours, onOpenBlocco, selMode, sel, tieni, vm)(this)
        }
    }
}
