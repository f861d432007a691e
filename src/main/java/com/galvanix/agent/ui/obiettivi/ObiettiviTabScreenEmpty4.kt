/*
 * Holds a singleton callback, private to this file, that ignores every invocation.
 */
package com.galvanix.agent.ui.obiettivi

private object ObiettiviTabScreenEmpty4 : () -> Unit {
    override fun invoke() = Unit
}
