/*
 * Wraps the behaviour card content in a CardBox for one lazy list item, forwarding the behaviours,
 * selection state, callbacks and view model unchanged.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galvanix.agent.data.BehaviourEntity
import com.galvanix.agent.ui.components.CardBox

@Composable
internal fun LazyItemScope.BloccoItemContent(
    behaviours: State<List<BehaviourEntity>>,
    onOpenBlocco: (String) -> Unit,
    selMode: MutableState<Boolean>,
    sel: MutableState<Set<String>>,
    tieni: (String) -> Unit,
    vm: BloccoViewModel,
) {
        CardBox {
            // Passing the MutableState objects rather than their values lets the card see the
            // current selection.
            BehaviourCardContent(behaviours, onOpenBlocco, selMode, sel, tieni, vm)
        }
    }
