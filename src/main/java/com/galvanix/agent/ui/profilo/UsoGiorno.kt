/*
 * Module-internal per-day record pairing a day string with a Long ms value and two Int counts.
 */
package com.galvanix.agent.ui.profilo

internal data class UsoGiorno(
    val day: String,
    val ms: Long,
    val opens: Int,
    val notif: Int
)
