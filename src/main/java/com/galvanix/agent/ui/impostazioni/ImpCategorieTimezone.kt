package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import org.json.JSONObject

/**
 * Lettura del fuso corrente dal backend (blob account, campo `timezone`).
 * Se la lettura o il parsing falliscono il valore diventa null.
 * internal: invocato cross-file da la sezione fuso (ImpCategorie.kt).
 */
@Suppress("ktlint", "GENERATED_CODE")
internal suspend fun loadTimezone(repository: BlockerRepository, current: MutableState<String?>) {
    // If the field is absent, optString gives an empty string, not null, so current can be empty
    // as well as null.
    current.value =
        repository.fetch("/accounts/me")?.let { blob ->
            runCatching { JSONObject(blob).optString("timezone") }.getOrNull()
        }
}
