package com.galvanix.agent.ui.editor

/** minuti del giorno → "HH:MM". */
fun formatMinuti(mins: Int): String =
    "%02d:%02d".format((mins / 60) % 24, mins % 60)
