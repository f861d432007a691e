/*
 * Callable that hands the bound goal's id to the edit callback.
 */
package com.galvanix.agent.ui.obiettivi

class EditGoalAction(
    val onEdit: (String) -> Unit,
    val g: ObiettiviTabViewModel.Goal
) : () -> Unit {
    override fun invoke() = onEdit(g.id)
}
