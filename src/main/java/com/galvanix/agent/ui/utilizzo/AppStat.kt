/*
 * Immutable record of one app's usage figures, including labelled per-day values.
 */
package com.galvanix.agent.ui.utilizzo

internal data class AppStat(val totalMs: Long, val avgMs: Long, val sessions: Int, val streak: Int,
                   val perDay: List<Pair<String, Long>>)
