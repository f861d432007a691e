/*
 * Frames a sub-screen as a column that fills the space on the given background. A back button and
 * a bold title sit in one row above the caller's content.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.theme.textPrimary

/** Cornice di una sotto-schermata: riga con indietro e titolo sopra il contenuto, sullo sfondo dato. */
@Composable
fun SubScreen(title: String, background: Color, onBack: () -> Unit, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().background(background)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The arrow icon has no content description, and tapping it only calls onBack, so the
            // caller decides where back leads.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = textPrimary) }
            Text(title, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        // content sits directly below the header row in the same column, with no padding or
        // scrolling added here.
        content()
    }
}
