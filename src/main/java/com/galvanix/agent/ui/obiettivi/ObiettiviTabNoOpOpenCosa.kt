/*
 * Provides a singleton callback with no arguments that does nothing when invoked.
 */
package com.galvanix.agent.ui.obiettivi

internal object ObiettiviTabNoOpOpenCosa : () -> Unit {
    override fun invoke() = Unit
}
