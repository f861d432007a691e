@file:JvmName("ColorKt")

package com.galvanix.agent.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

// Paletas do tema: DARK e LIGHT são constantes; entre elas a paleta é interpolada
// conforme ThemeState.mix (0f=claro … 1f=escuro).
private class Palette(
    val bg: Color,
    val card: Color,
    val card2: Color,
    val border: Color,
    val border2: Color,
    val text1: Color,
    val text2: Color,
    val text3: Color,
    val accent: Color,
    val accent2: Color,
    val accentSoft: Color,
    val accentInk: Color,
    val green: Color,
    val red: Color,
    val amber: Color,
    val teal: Color,
    val lime: Color,
    val devPhone: Color,
    val devPc: Color,
    val bgDeep: Color,
    val bgGradStart: Color,
    val bgGradEnd: Color,
    val warn: Color,
    val purple: Color,
)

// Ordem dos argumentos: bg card card2 border border2 text1 text2 text3
//   accent accent2 accentSoft accentInk green red amber teal lime devPhone devPc
//   bgDeep bgGradStart bgGradEnd warn purple
private val DARK = Palette(
    Color(0xFF14121C), Color(0xFF1C1A26), Color(0xFF17151F), Color(0xFF2F2C3D), Color(0xFF3A3648),
    Color(0xFFF4F3F8), Color(0xFFA6A2B8), Color(0xFF7D7990),
    Color(0xFFB9A4FF), Color(0xFF9B80FF), Color(0xFF2B2148), Color(0xFF16121F),
    Color(0xFFA4FFB9), Color(0xFFFFA4BC), Color(0xFFFFE7A4), Color(0xFF5FD6C8), Color(0xFFEAFFA4),
    Color(0xFFB9A4FF), Color(0xFF5FB3FF),
    Color(0xFF0E0C15), Color(0xFF1B1828), Color(0xFF100E17), Color(0xFFFFC48A), Color(0xFFD6A4FF),
)

private val LIGHT = Palette(
    Color(0xFFF6F5FB), Color(0xFFFFFFFF), Color(0xFFF0EEF7), Color(0xFFE4E1EE), Color(0xFFD6D2E3),
    Color(0xFF17142A), Color(0xFF5E5A74), Color(0xFF7A7590),
    Color(0xFF5B3FD0), Color(0xFF4A30BC), Color(0xFFECE7FF), Color(0xFFFFFFFF),
    Color(0xFF1D8A4A), Color(0xFFC0325A), Color(0xFFA87800), Color(0xFF0E8A80), Color(0xFF7C9300),
    Color(0xFF5B3FD0), Color(0xFF1F7AE0),
    Color(0xFFEDEBF5), Color(0xFFFBFAFE), Color(0xFFF1EFF8), Color(0xFFC25A00), Color(0xFF8A3CC8),
)

// Memo da última interpolação: evita recriar a Palette enquanto o mix não muda.
private var cacheMix = -1f
private var cache = DARK

private fun currentPalette(): Palette {
    val m = ThemeState.mix
    return when {
        // Values at or beyond either end return the constant palettes without touching the cache,
        // so a mix outside 0..1 clamps to light or dark.
        m >= 1f -> DARK
        m <= 0f -> LIGHT
        // Exact float match. cacheMix starts at -1f, which no mix strictly between 0 and 1 equals,
        // so the first in-between read always builds the palette.
        m == cacheMix -> cache
        else -> {
            // Interpolates from LIGHT toward DARK, so a mix of 0.25 moves each color a quarter of
            // the way to its dark value.
            cache = LIGHT.verso(DARK, m)
            cacheMix = m
            cache
        }
    }
}

// Interpola cada cor desta paleta em direção a [o] pela fração [t].
private fun Palette.verso(o: Palette, t: Float): Palette {
    fun c(a: Color, b: Color) = lerp(a, b, t)
    return Palette(
        c(bg, o.bg), c(card, o.card),
        c(card2, o.card2),
        c(border, o.border), c(border2, o.border2),
        c(text1, o.text1), c(text2, o.text2),
        c(text3, o.text3),
        c(accent, o.accent), c(accent2, o.accent2),
        c(accentSoft, o.accentSoft), c(accentInk, o.accentInk),
        c(green, o.green), c(red, o.red),
        c(amber, o.amber), c(teal, o.teal),
        c(lime, o.lime),
        c(devPhone, o.devPhone), c(devPc, o.devPc),
        c(bgDeep, o.bgDeep), c(bgGradStart, o.bgGradStart),
        c(bgGradEnd, o.bgGradEnd),
        c(warn, o.warn), c(purple, o.purple),
    )
}

// --- Tokens: cada leitura resolve a paleta conforme o ThemeState.mix atual. ---
val bg get() = currentPalette().bg
val card get() = currentPalette().card
val card2 get() = currentPalette().card2
val borderCol get() = currentPalette().border
val border2 get() = currentPalette().border2
val textPrimary get() = currentPalette().text1
val text2 get() = currentPalette().text2
val text3 get() = currentPalette().text3
val accent get() = currentPalette().accent
val accent2 get() = currentPalette().accent2
val accentSoft get() = currentPalette().accentSoft
val accentInk get() = currentPalette().accentInk
val green get() = currentPalette().green
val red get() = currentPalette().red
val amber get() = currentPalette().amber
val teal get() = currentPalette().teal
val lime get() = currentPalette().lime
val devPhone get() = currentPalette().devPhone
val devPc get() = currentPalette().devPc
val BgDeep get() = currentPalette().bgDeep
val BgGradStart get() = currentPalette().bgGradStart
val BgGradEnd get() = currentPalette().bgGradEnd
val warn get() = currentPalette().warn
val purple get() = currentPalette().purple

// Paleta por aparelho: 7 cores fixas de diferenciação, indexadas pela posição em DeviceColors.order.
private val DEV_DARK = listOf(
    0xFFB9A4FF,
    0xFF5FB3FF,
    0xFF5FD6C8,
    0xFFFFE7A4,
    0xFFFFA4BC,
    0xFFA4FFB9,
    0xFFEAFFA4,
)
private val DEV_LIGHT = listOf(
    0xFF5B3FD0,
    0xFF1F7AE0,
    0xFF0E8A80,
    0xFFA87800,
    0xFFC0325A,
    0xFF1D8A4A,
    0xFF7C9300,
)

/** Cor de um aparelho pela posição em [DeviceColors.order]; sem posição, usa [deviceColor]. */
fun deviceColorOf(hash: String?, platform: String?): Color {
    // A null hash, or one absent from the order, falls back to the platform color.
    val idx = if (hash == null) -1 else DeviceColors.order.indexOf(hash)
    if (idx < 0) return deviceColor(platform)
    val list = if (ThemeState.dark) DEV_DARK else DEV_LIGHT
    // Wraps after seven devices, so index 7 reuses the first color. This is picked by
    // ThemeState.dark rather than mix, so these colors switch at once instead of blending.
    return Color(list[idx % list.size])
}

/** Cor por plataforma: devPc para "windows", devPhone para as demais. */
fun deviceColor(platform: String?): Color =
    if (platform == "windows") currentPalette().devPc else currentPalette().devPhone
