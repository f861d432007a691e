/*
 * Returns a lambda that clears chiediTogli first and then calls onTogli, so onTogli runs with the
 * flag already false.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableState

private fun RemoveRuleConfirmAction(
    onTogli: () -> Unit,
    chiediTogli: MutableState<Boolean>,
): () -> Unit = {
        chiediTogli.value = false
        onTogli()
}
