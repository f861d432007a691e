package com.galvanix.agent.data

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Stato offline a livello di processo. `false` = online, `true` = offline.
 * Senza persistenza: parte sempre `false` (online).
 */
object Offline {
    /**
     * Collectors see only the latest value, and setting the same value again does not re-emit.
     */
    val attivo = MutableStateFlow(false)

    /** Segnala errore di rete su un canale real-time. */
    fun offline() { attivo.value = true }

    /** Segnala che la catena real-time è tornata operativa. */
    fun online() { attivo.value = false }
}
