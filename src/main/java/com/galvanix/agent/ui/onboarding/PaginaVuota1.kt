/*
 * A no-op action for places that require a () -> Unit callback.
 */
package com.galvanix.agent.ui.onboarding

// Azione vuota.
internal object PaginaVuota1 : () -> Unit {
    override fun invoke() = Unit
}
