package com.galvanix.agent.ui.editor

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lambda classe: elimina il blocco e poi chiama onDone. */
internal class ConfirmDeleteAction(
    private val scope: CoroutineScope,
    private val chiediElimina: MutableState<Boolean>,
    private val repo: BlockerRepository,
    private val editId: String,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The dialog closes before the request starts; onDone runs even when the delete fails, and
        // pull only after success.
        chiediElimina.value = false
        scope.launch {
            if (repo.delete("/behaviours/$editId")) repo.pull()
            onDone()
        }
    }
}
