package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import org.json.JSONObject

/** Salva la soglia di sblocco sul server, poi ricarica la config. */
internal suspend fun saveSoglia(
    repo: BlockerRepository,
    onDone: () -> Unit,
    value: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Valore intero in percentuale, limitato a 50..100 (80 se non numerico).
    // PATCH /config/threshold body {"unlock_threshold": N}, poi pull della config.
    val pct = value.value.toIntOrNull() ?: 80
    // Write the clamped value back so the field shows what was actually sent, e.g. "120" becomes
    // "100".
    val s = pct.coerceIn(50, 100)
    value.value = s.toString()
    repo.patch("/config/threshold", JSONObject().put("unlock_threshold", s).toString())
    repo.pull()
    // Busy clears only after both the patch and the pull return.
    busy.value = false
    onDone()
}
