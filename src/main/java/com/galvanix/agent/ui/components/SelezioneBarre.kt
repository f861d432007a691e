package com.galvanix.agent.ui.components

/** Quale barra leggere: l'indice, dato un x e una larghezza. Senza dati non c'è indice. */
object SelezioneBarre {
    /**
     * x=150, width 300, n=4 gives 2; x at the edge clamps to n-1.
     */
    fun indice(x: Float, larghezza: Float, n: Int): Int =
        if (n <= 0 || larghezza <= 0f) -1 else (x / larghezza * n).toInt().coerceIn(0, n - 1)

    /** Toccare di nuovo la barra selezionata la deseleziona (-1). */
    fun tocca(sel: Int, i: Int): Int = if (sel == i) -1 else i
}
