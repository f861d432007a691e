package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableState

/** Lambda classe: annulla la richiesta di eliminazione. */
internal fun DismissDeleteAction(chiediElimina: MutableState<Boolean>): () -> Unit = {
        // Only hides the dialog; nothing is deleted and onDone is not called.
        chiediElimina.value = false
}
