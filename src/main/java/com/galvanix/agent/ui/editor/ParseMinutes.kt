package com.galvanix.agent.ui.editor

/** "HH:MM" → minuti del giorno, o null se non valido. */
fun parseMinuti(s: String): Int? {
    // The colon count and the hour and minute ranges are checked; " 07:30 " gives 450.
    val p = s.trim().split(":")
    if (p.size != 2) return null
    val h = p[0].toIntOrNull() ?: return null
    val m = p[1].toIntOrNull() ?: return null
    return if (h in 0..23 && m in 0..59) h * 60 + m else null
}
