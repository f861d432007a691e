package com.galvanix.agent.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.galvanix.agent.R

/** Plus Jakarta Sans, one bundled font file per weight. */
val Jakarta = FontFamily(
    Font(R.font.plus_jakarta_400, FontWeight.Normal),
    Font(R.font.plus_jakarta_500, FontWeight.Medium),
    Font(R.font.plus_jakarta_600, FontWeight.SemiBold),
    Font(R.font.plus_jakarta_700, FontWeight.Bold),
    Font(R.font.plus_jakarta_800, FontWeight.ExtraBold),
)
/** Alias for [Jakarta]. */
val Manrope = Jakarta

/** JetBrains Mono, bundled. */
val Mono = FontFamily(Font(R.font.jetbrains_mono, FontWeight.Normal))
