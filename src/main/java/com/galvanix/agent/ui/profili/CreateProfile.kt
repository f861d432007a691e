/*
 * Builds a click handler that sets the busy flag and then, in a coroutine on the given scope,
 * posts the form fields as JSON to the profiles endpoint. It shows a translated result message,
 * clears the form only on success and then bumps the reload counter.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

fun CreateProfile(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repo: BlockerRepository,
    nameState: MutableState<String>,
    appsSelState: MutableState<Set<String>>,
    sitesState: MutableState<String>,
    keywordsState: MutableState<String>,
    msgState: MutableState<String>,
    reloadState: MutableIntState,
): (() -> Unit) = {
        busyState.value = true
        scope.launch {
            // The name is trimmed, and the sites and keywords text pass through csv before
            // becoming JSON arrays.
            val body = JSONObject()
                .put("name", nameState.value.trim())
                .put("apps", JSONArray(appsSelState.value.toList()))
                .put("sites", JSONArray(csv(sitesState.value)))
                .put("keywords", JSONArray(csv(keywordsState.value)))
            val ok = repo.post("/profiles", body.toString())
            msgState.value = if (ok) tr("pro.creato") else tr("pro.errore")
            if (ok) {
                // resetta il form dopo la creazione
                nameState.value = ""; sitesState.value = ""; keywordsState.value = ""; appsSelState.value = emptySet()
            }
            busyState.value = false
            // Busy is cleared and the counter incremented after both success and failure, so state
            // reading the counter is refreshed either way.
            reloadState.intValue = reloadState.intValue + 1
        }
}
