package com.galvanix.agent.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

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

/** Stili di testo condivisi: etichetta di sezione, corpo, titolo e sottotitolo di riga. */
object Fs {
    val section = TextStyle(fontFamily = Jakarta, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
    val body = TextStyle(fontFamily = Jakarta, fontSize = 13.5.sp, lineHeight = 19.sp)
    val row = TextStyle(fontFamily = Jakarta, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    val sub = TextStyle(fontFamily = Jakarta, fontSize = 12.5.sp)
}
