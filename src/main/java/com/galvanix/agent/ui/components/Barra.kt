package com.galvanix.agent.ui.components

import androidx.compose.ui.graphics.Color

/** Una barra del grafico.
 *
 *  - Cumulativa: [pezzi] ha più segmenti in pila.
 *  - Singola: un solo pezzo. */
data class Barra(val pezzi: List<Pair<Color, Float>>) {
    /**
     * Summed as Double, then narrowed to Float; an empty list gives 0.
     */
    val totale: Float get() = pezzi.sumOf { it.second.toDouble() }.toFloat()

    companion object {
        fun semplice(valore: Float, colore: Color) = Barra(listOf(colore to valore))
    }
}
