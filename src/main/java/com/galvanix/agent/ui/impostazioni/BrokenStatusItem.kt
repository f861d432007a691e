/*
 * Draws the card for an impegno marked as interrupted: a bold title, then a line with the reason
 * and the time it was broken.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

@Composable
internal fun LazyItemScope.ImpegnoBrokenCard(imp: Imp) {
    // Clipping and border use the same 16.dp shape, so the translucent red fill and the border
    // share rounded corners.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(red.copy(alpha = .10f))
            .border(1.dp, red.copy(alpha = .4f), RoundedCornerShape(16.dp)).padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(tr("im.interrotto"), color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // Each nullable part falls back to an empty string, so the " · " separator is always
        // shown, even when both the reason and the time are missing.
        Text(
            "${imp.brokenReason.orEmpty()} · ${whenText(imp.brokenAt).orEmpty()}", color = text2, fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}
