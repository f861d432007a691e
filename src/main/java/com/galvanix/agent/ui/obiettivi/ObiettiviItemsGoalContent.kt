/*
 * Renders the goal at a given index as a GoalCard. Edit goes to the caller's callback with the
 * whole goal, while toggle and delete go to the view model by goal id.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Lista obiettivi personali. Un item per Goal. */
class ObiettiviItemsGoalContent(
    private val items: List<ObiettiviTabViewModel.Goal>,
    private val onEditGoal: (ObiettiviTabViewModel.Goal) -> Unit,
    private val vm: ObiettiviTabViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws.
        val g = items[index]
        GoalCard(
            g = g,
            onEdit = { onEditGoal(g) },
            onToggle = { vm.toggleGoal(g.id) },
            onDelete = { vm.deleteGoal(g.id) },
        )
    }
}
