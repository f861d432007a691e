/*
 * Composable placeholder drawn as a padded, horizontally centred column. It shows a small muted
 * message, then a bold accent-coloured line that calls the supplied callback when clicked. Both
 * strings come from translation keys.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.text2

class ObiettiviTabEmptyContent(
    private val onOpenCosa: () -> Unit
) {

    @Composable
    operator fun invoke() {
        // Filling the full width is what lets the centre alignment centre both texts across the
        // whole row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(tr("ob.nienteCond"), color = text2, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Only this bold line reacts to input; clicking it invokes onOpenCosa.
            Text(
                tr("ob.aggiungiSbloccare"),
                color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable { onOpenCosa() }
            )
        }
    }

}
