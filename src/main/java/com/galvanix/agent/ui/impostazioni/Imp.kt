package com.galvanix.agent.ui.impostazioni

/**
 * Private to this file; equality and copy() cover all seven fields.
 */
private data class Imp(
    val active: Boolean,
    val hoursDone: Double,
    val hoursTotal: Double,
    val endsAt: String?,
    val brokenAt: String?,
    val brokenReason: String?,
    val delayMinutes: Int,
)
