/*
 * Callable that cancels the bound goal's session through the view model, by goal id.
 */
package com.galvanix.agent.ui.obiettivi

class CancelSessionAction(
    val vm: ObiettiviTabViewModel,
    val g: ObiettiviTabViewModel.Goal
) : () -> Unit {
    override fun invoke() { vm.cancelSession(g.id) }
}
