/*
 * Saves a device name: a coroutine posts the trimmed name, clears rinomina, then reloads the
 * device states through ricarica.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.BlockerRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class SaveNameAction(
    private val scope: CoroutineScope,
    private val repo: BlockerRepository,
    private val id: String,
    private val name: MutableState<String>,
    private val rinomina: MutableState<Boolean>,
    private val dev: MutableState<Dev?>,
    private val caricato: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // JSONObject escapes the name. The post result is ignored, so rinomina clears and the
            // reload runs even when saving fails.
            repo.post("/devices/$id/rename", JSONObject().put("name", name.value.trim()).toString())
            rinomina.value = false
            ricarica(repo, id, dev, name, caricato)
        }
    }
}
