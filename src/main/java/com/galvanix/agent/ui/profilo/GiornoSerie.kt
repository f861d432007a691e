/*
 * Module-internal per-day record with the same seven fields as GiornoStreak; only ricarica may be
 * null.
 */
package com.galvanix.agent.ui.profilo

internal data class GiornoSerie(
    val day: String,
    val stato: String,
    val pct: Int,
    val obiettivi: Boolean,
    val blocco: Boolean,
    val ricarica: Int?,
    val oggi: Boolean
)
