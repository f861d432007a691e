/*
 * Immutable holder of three Int counters, an Int list and the per-day GiornoStreak entries.
 */
package com.galvanix.agent.ui.profilo

data class DatiStreak(
    val serie: Int,
    val record: Int,
    val scudi: Int,
    val ricariche: List<Int>,
    val giorni: List<GiornoStreak>
)
