/*
 * Click handler that asks the caller to open the "garante" destination.
 */
package com.galvanix.agent.ui.impostazioni

internal class GaranteOpenAction(
    private val onOpen: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = onOpen("garante")
}
