package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableState

private class RemoveRuleConfirmAction(
    private val onTogli: () -> Unit,
    private val chiediTogli: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The dialog is closed before onTogli runs, so it stays closed if onTogli throws.
        chiediTogli.value = false
        onTogli()
    }
}
