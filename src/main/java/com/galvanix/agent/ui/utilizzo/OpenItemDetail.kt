/*
 * Binds one item to the detail callback, so a row's click handler takes no arguments.
 */
package com.galvanix.agent.ui.utilizzo

internal class OpenItemDetail(
    private val openDetail: (UtilizzoViewModel.Item) -> Unit,
    private val item: UtilizzoViewModel.Item,
) : Function0<Unit> {
    override fun invoke() {
        openDetail(item)
    }
}
