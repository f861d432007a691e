/*
 * Draws one lazy-list item holding three equal-width shortcut tiles: a postponement count, a count
 * from wl, and a news entry. The counts are read from State holders during composition, so each
 * label follows later changes. Each click handler is its own callable object: the first two
 * forward to onOpen, and the third gets the row scope and the Context.
 */
package com.galvanix.agent.ui.profilo

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Snooze
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.devPc

// ─── 3 scorciatoie ──────────────────────────────────────────────────────────

internal class ProfiloRowContent(private val onOpen: (String) -> Unit, private val tokensLeft: State<Int?>, private val tokens: State<Int>, private val wl: State<Int>, private val ctx: Context) {
    /**
     * As a LazyItemScope extension, this can only be called from inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // I 3 riquadri si dividono la larghezza in parti uguali e si allineano in cima
            val rinvii = tokensLeft.value
            // A non-null tokensLeft wins over tokens: if tokensLeft is null and tokens is 5, the
            // tile shows 5, while a tokensLeft of 0 still shows 0.
            Scorciatoia(Modifier.weight(1f), "", tr("pf.rinviiN", rinvii ?: tokens.value),
                amber, Icons.Default.Snooze, onClick = ProfiloOpenRinvii(onOpen))
            Scorciatoia(Modifier.weight(1f), "", tr("pf.appPermesseN", wl.value),
                accent, Icons.Default.Apps, onClick = ProfiloOpenWl(onOpen))
            // Plain this here is the RowScope of the enclosing Row lambda.
            Scorciatoia(Modifier.weight(1f), "", tr("pf.novita"), devPc,
                Icons.Default.AutoAwesome, onClick = ProfiloNovitaClick(this, ctx))
        }
    }
}
