/*
 * Public per-day record held in DatiStreak.giorni; ricarica is nullable and every other field is
 * required.
 */
package com.galvanix.agent.ui.profilo

data class GiornoStreak(
    val day: String,
    val stato: String,
    val pct: Int,
    val obiettivi: Boolean,
    val blocco: Boolean,
    val ricarica: Int?,
    val oggi: Boolean
)
