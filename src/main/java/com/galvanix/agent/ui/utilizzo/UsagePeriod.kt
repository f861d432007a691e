package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Periodo condiviso per tutti i grafici. */
object UsagePeriod {
    var api by mutableStateOf("day")      // preset (es. "day") oppure "custom"
        private set
    var start by mutableStateOf<String?>(null); private set   // solo per custom
    var end by mutableStateOf<String?>(null); private set
    /**
     * Clearing start and end stops stale custom bounds from surviving a switch back to a preset.
     */
    fun setPreset(a: String) { api = a; start = null; end = null }
    fun setCustom(s: String, e: String) { api = "custom"; start = s; end = e }
}
