/*
 * Lists the permission entries from rememberPermessi in a lazy column, split into two cards by
 * each entry's optional flag, each card under its own header. Tapping a row calls apri. For the
 * notification-listener page, apri hands off to Permessi.apriAccessoNotifiche. For any other
 * entry, it starts that entry's intent as a new task. The Context is read once in PermessiScreen
 * and handed down to both cards.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.Riga
import com.galvanix.agent.ui.theme.text2

/** Permessi: lo stato di ciascun permesso (riletto al ritorno) e, al tocco, la sua pagina di sistema. */
@Composable
fun PermessiScreen() {
    val ctx = LocalContext.current
    val voci = rememberPermessi()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // toccaPermessoNote and permessiExtraHeader are called to obtain their item lambdas, while
        // permessiEssenzialiHeader is a value passed as it is.
        item(content = toccaPermessoNote())
        item(content = permessiEssenzialiHeader)
        // Non-optional entries go in the first card and optional ones in the second, so every
        // entry appears in exactly one card.
        item { VociCard(voci.filter { !it.optional }, ctx) }
        item(content = permessiExtraHeader())
        item { VociCard(voci.filter { it.optional }, ctx) }
    }
}

@Composable
private fun VociCard(voci: List<Permessi.Voce>, ctx: Context) = CardBox {
    voci.forEach { v ->
        Riga(v.label, v.sub, trailing = { PermessoStatusText(v) },
            modifier = Modifier.clickable { apri(ctx, v) },
            leading = { Icon(v.icon, null, Modifier.size(20.dp), tint = text2) })
    }
}

private fun apri(ctx: Context, v: Permessi.Voce) {
    if (v.intent.action == Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) Permessi.apriAccessoNotifiche(ctx)
    // Context may not be an Activity; a page missing on this device leaves the screen as it is.
    else runCatching { ctx.startActivity(Intent(v.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
