/*
 * Keeps one group list shared by every screen in a StateFlow, which carica replaces with groups
 * parsed from the /blocklists response. Collectors see the new list in a single assignment, never
 * a partial one.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.BlockerRepository

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONArray

/** Store condiviso dei gruppi: le schermate condividono lo stato. */
object GruppiStore {
    val lista = MutableStateFlow<List<Gruppo>>(emptyList())

    suspend fun carica(repo: BlockerRepository) {
        // A null body returns early and leaves the current list untouched.
        val body = repo.getBody("/blocklists") ?: return
        // Corpo non valido: la lista resta com'è
        val a = try { JSONArray(body) } catch (e: Throwable) { return }
        lista.value = (0 until a.length()).map { i ->
            val o = a.getJSONObject(i); val c = o.optJSONObject("config")
            Gruppo(
                name = o.getString("name"), enabled = o.optBoolean("enabled"), size = o.optInt("size"),
                mode = c?.optString("mode"), from = c?.optString("from")?.ifEmpty { null },
                to = c?.optString("to")?.ifEmpty { null },
                days = c?.optJSONArray("days")?.let { d -> (0 until d.length()).map { d.getInt(it) } } ?: emptyList(),
                limitMin = c?.takeIf { it.has("limit_minutes") }?.optInt("limit_minutes"),
                active = o.optBoolean("active"), usedMs = o.optLong("used_ms"),
                sample = o.optJSONArray("sample")?.let { s -> (0 until s.length()).map { s.getString(it) } } ?: emptyList(),
            )
        }
    }
}
