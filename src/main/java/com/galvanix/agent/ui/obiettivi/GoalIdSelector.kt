/*
 * Function object that maps a goal to its id, returned as Any.
 */
package com.galvanix.agent.ui.obiettivi

internal object GoalIdSelector : (ObiettiviTabViewModel.Goal) -> Any {
    override fun invoke(g: ObiettiviTabViewModel.Goal) = g.id
}
