package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableState

/**
 * Cancel only closes the dialog and never calls the removal callback.
 */
private class RemoveRuleCancelAction(private val chiediTogli: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        chiediTogli.value = false
    }
}
