/*
 * Returns a lambda that hides the delete prompt at once, then in scope deletes
 * /behaviours/{editId} and calls pull only if the delete succeeds.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lambda classe: elimina il blocco e poi chiama onDone. */
internal fun ConfirmDeleteAction(
    scope: CoroutineScope,
    chiediElimina: MutableState<Boolean>,
    repo: BlockerRepository,
    editId: String,
    onDone: () -> Unit,
): () -> Unit = {
        chiediElimina.value = false
        scope.launch {
            if (repo.delete("/behaviours/$editId")) repo.pull()
            // onDone runs even when the delete fails.
            onDone()
        }
}
