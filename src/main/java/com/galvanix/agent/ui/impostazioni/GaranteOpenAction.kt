/*
 * A click callback that calls onOpen with the key "garante".
 */
package com.galvanix.agent.ui.impostazioni

class GaranteOpenAction(
    private val onOpen: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpen("garante")
    }
}
