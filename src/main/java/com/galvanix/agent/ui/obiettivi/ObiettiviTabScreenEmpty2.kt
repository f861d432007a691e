package com.galvanix.agent.ui.obiettivi

/**
 * Another no-op callback with no effect and no state.
 */
internal object ObiettiviTabScreenEmpty2 : () -> Unit {
    override fun invoke() = Unit
}
