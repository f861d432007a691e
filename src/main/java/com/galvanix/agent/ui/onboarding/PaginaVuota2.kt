/*
 * Does nothing when invoked; usable wherever a () -> Unit is expected.
 */
package com.galvanix.agent.ui.onboarding

internal object PaginaVuota2 : () -> Unit {
    override fun invoke() = Unit
}
