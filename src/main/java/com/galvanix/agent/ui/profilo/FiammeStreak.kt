package com.galvanix.agent.ui.profilo

/**
 * I 14 fuochi della serie, dal primo livello all'ultimo, in un riquadro 38×38. Placeholder: la
 * grafica originale manca, quindi ogni livello è una forma piena semplice (un triangolo che cresce
 * col livello) e i colori vanno dall'arancio al rosso.
 */
object FiammeStreak {
    /** Path SVG di ogni livello: un triangolo con la base in basso, più alto a ogni livello. */
    val PATHS: List<String> = List(14) { i -> "M19 ${18 - i} L33 38 L5 38 Z" }

    /** Colore pieno di ogni livello (ARGB). */
    val COLORI: List<Long> = List(14) { i -> 0xFFFF0000L or ((0xC0L - i * 10L) shl 8) }

    /** Colore della punta (in alto) e della base del gradiente di ogni livello (ARGB). */
    val PUNTE: List<Long> = List(14) { 0xFFFFE27AL }
    val BASI: List<Long> = COLORI

    /** Scintille dell'ultimo livello: centro x, y e raggio nel riquadro 38×38. */
    val SCINTILLE: List<Triple<Float, Float, Float>> = listOf(Triple(6f, 8f, 2f), Triple(32f, 10f, 1.5f))
}
