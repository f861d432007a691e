/*
 * Shows a yellow card in a lazy list item saying that a device removal is pending, with one button
 * to cancel it. The button starts a coroutine in the given scope. The coroutine posts a cancel
 * body to the device's request-removal endpoint and shows a toast with either the success or the
 * generic error text. It then calls ricarica with the shared dev, name and caricato states so the
 * card's screen reloads.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context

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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.DeviceRemovalPendingCard(scope: CoroutineScope, repository: BlockerRepository, id: String, ctx: Context, dev: MutableState<Dev?>, name: MutableState<String>, caricato: MutableState<Boolean>) {
    // The same 16 dp rounded shape goes to both clip and border, so the tinted fill and the
    // outline share one corner radius. Giallo at 10% alpha is the fill and full Giallo draws the
    // 1.5 dp edge.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Giallo.copy(alpha = .1f)).border(1.5.dp, Giallo, RoundedCornerShape(16.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(tr("dv.statoRimozione"), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(tr("dv.inRimozione"), color = text2, fontSize = 13.sp)
        PrimaryButton(
            text = tr("dv.annullaRimozione"),
            onClick = {
                    scope.launch {
                        val ok = repository.post("/devices/$id/request-removal", "{\"cancel\":true}")
                        // ricarica runs after the toast whatever ok is, so a failed cancel still
                        // refreshes the shown state.
                        toast(ctx, if (ok) tr("dv.rimozioneAnnullata") else tr("sys.errore")); ricarica(repository, id, dev, name, caricato)
                    }
                },
        )
    }
}
