/*
 * Wraps an edit callback as a function object that forwards each call to it.
 */
package com.galvanix.agent.ui.obiettivi

internal class GoalCardEdit(private val onEdit: () -> Unit) : () -> Unit {
    override fun invoke() {
        onEdit()
    }
}
