/*
 * Returns a lambda that sets chiediTogli to false and does nothing else.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableState

private fun RemoveRuleCancelAction(chiediTogli: MutableState<Boolean>): () -> Unit = {
        chiediTogli.value = false
}
