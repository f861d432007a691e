package com.galvanix.agent

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Stato obiettivi "live" condiviso tra servizio e UI. [rev] resta 0 finché non arriva un
 * aggiornamento dal server, e cresce a ogni aggiornamento.
 */
object LiveState {
    val objectivesBlock = MutableStateFlow(true)
    val conditionsMet = MutableStateFlow(false)
    val weightedCompletion = MutableStateFlow(0.0)
    val unlockThreshold = MutableStateFlow(80.0)
    val rev = MutableStateFlow(0)
}
