/*
 * Lays out one lazy-list row with the profiles section title on the left and a tappable accent
 * label on the right; tapping the label calls the supplied callback.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent

/** Profiles section header with a trailing create-profile action. */
@Composable
internal fun LazyItemScope.BloccoProfiliRow(onOpenProfili: () -> Unit) {
    // SpaceBetween pushes the title and the action to opposite edges of the full-width row.
    Row(
        Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Sezione(tr("bl.profili"))
        // Only this text is clickable, so taps elsewhere on the row do nothing.
        Text(tr("bl.creaProfilo"), color = accent, fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable { onOpenProfili() })
    }
}
