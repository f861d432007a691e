/*
 * Holds a singleton string callback, private to this file, that discards whatever text it
 * receives.
 */
package com.galvanix.agent.ui.obiettivi

private object ObiettiviTabScreenIgnoreText : (String) -> Unit {
    override fun invoke(s: String) = Unit
}
