package com.galvanix.agent.ui.editor

/** "HH:MM" → minuti del giorno, o null se non valido. */
fun parseMinuti(s: String): Int? {
    // Only the colon count is checked; " 07:30 " gives 450.
    val p = s.trim().split(":")
    if (p.size != 2) return null
    val h = p[0].toIntOrNull() ?: return null
    val m = p[1].toIntOrNull() ?: return null
    return h * 60 + m
}
