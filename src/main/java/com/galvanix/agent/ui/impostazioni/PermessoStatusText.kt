package com.galvanix.agent.ui.impostazioni

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text3

// Lo stato testuale accanto al nome del permesso: verde se attivo, grigio se
// opzionale, rosso se manca.
@Composable
internal fun PermessoStatusText(v: Permessi.Voce) {
    // ok is checked before optional, so a granted optional permission shows green; the label below
    // uses the same order, keeping text and colour in step.
    val color = when {
        v.ok -> green
        v.optional -> text3
        else -> red
    }
    Text(
        if (v.ok) tr("al.attivo") else if (v.optional) tr("al.opzionale") else tr("al.manca"),
        color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
    )
}
