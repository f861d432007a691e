/*
 * Builds the settings screen as one lazy list of section headers and cards. Each row either passes
 * a string key such as "term" or "config" to the caller's onOpen, or opens Config.httpBase plus a
 * path in the browser through openWeb. The update check keeps a message and a busy flag in
 * remembered state. The update card subtitle and an extra message item under that card both read
 * this state, and the same state objects are handed to UpdateItem. ImpRow draws every tappable
 * row, and openWeb swallows launch failures.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material.icons.outlined.Update
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.galvanix.agent.Config
import com.galvanix.agent.Updater
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.teal
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary

@Composable
fun ImpostazioniScreen(onOpen: (String) -> Unit) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  // The MutableState objects are kept as values so the same instances can go to UpdateItem and
  // also be read locally through the delegates below. A write from either place updates both.
  val updMsgState = remember { mutableStateOf<String?>(null) }
  val updBusyState = remember { mutableStateOf(false) }
  var updMsg by updMsgState
  var updBusy by updBusyState

  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    // Le sezioni dell'app: ogni riga apre la sua sotto-vista tramite onOpen.
    item(content = impostazioniRegoleHeader)
    item { ImpostazioniRegoleItem(onOpen) }
    item(content = impostazioniDispositiviHeader)
    item { DispositiviItem(onOpen, ctx) }
    item(content = impostazioniDatiHeader)
    item { PrivacyItem(onOpen, ctx) }
    item(content = impostazioniInfoHeader)
    item { UpdateItem(updBusyState, scope, updMsgState, ctx) }
    item(content = impostazioniAccountHeader)
    item { ImpostazioniAccountItem(onOpen) }
    item(content = scaricaDatiNote)
    // From here the cards are built inline, and every tappable row is an ImpRow. The "Device" and
    // "Web" cards pass keys to onOpen, while the "Informazioni" card opens web paths.
    item { Sezione("Device") }
    item { CardBox {
      ImpRow(Icons.Outlined.Terminal, textPrimary, "Terminale", "comandi shell, solo al tocco") { onOpen("term") }
      RowDivider()
      ImpRow(Icons.Outlined.ChatBubbleOutline, textPrimary, "AI locali", "chat con l'AI sul telefono") { onOpen("llm") }
    } }
    item { Sezione("Informazioni") }
    item { CardBox {
      ImpRow(Icons.Outlined.Cloud, textPrimary, "Come funziona", "mostro → tunnel → telefono") {
        // The path "/" is appended as is, so this opens the base address itself.
        openWeb(ctx, "/")
      }
      RowDivider()
      ImpRow(Icons.Outlined.Security, textPrimary, "Permessi concessi", "i poteri dell'app") {
        openWeb(ctx, "/ui/permessi")
      }
    } }
    item { Sezione("Web") }
    item { CardBox {
      ImpRow(Icons.Outlined.Language, textPrimary, "Pannello web", null) {
        openWeb(ctx, "/ui")
      }
      RowDivider()
      ImpRow(Icons.Outlined.Link, textPrimary, "Collegamento", null) { onOpen("link") }
    } }
    item { Sezione("Aggiornamenti") }
    item { CardBox {
      // The subtitle is chosen in this order: "…" while busy, then the last message, then the
      // prompt. For example, with busy false and updMsg "già aggiornato", that message is shown.
      ImpRow(Icons.Outlined.Update, textPrimary, "Aggiornamenti",
        if (updBusy) "…" else updMsg ?: "tocca per cercare",
      ) {
        // These are set before the coroutine starts, so the subtitle switches to "…" at once and
        // the message item below disappears on the next recomposition.
        updBusy = true; updMsg = null
        scope.launch {
          // Any exception from prepare or install ends up in onFailure, so the user sees the
          // failure text instead of the app crashing.
          runCatching {
            val p = Updater.prepare(ctx)
            // A null from prepare means there is nothing to install. Otherwise the message shows
            // the manifest version before install runs.
            if (p == null) updMsg = "già aggiornato"
            else { updMsg = "v${p.manifest.version} · installo"; Updater.install(ctx, p) }
          }.onFailure { updMsg = "non riuscito (agente occupato?)" }
          // This runs after both the success and the failure path, so the row never stays stuck on
          // "…".
          updBusy = false
        }
      }
    } }
    // This item exists only while updMsg is non-null. Because the list content reads updMsg, the
    // item appears or goes away whenever the message changes.
    updMsg?.let { msg ->
      item { Text(msg, color = text3, fontSize = 12.sp,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp)) }
    }
    item { Sezione("Controllo") }
    item { CardBox {
      ImpRow(Icons.Outlined.Edit, teal, "Configurazione completa",
        "controllo, AI, rete, agente, sistema",
      ) { onOpen("config") }
    } }
    item { Spacer(Modifier.height(8.dp)) }
  }
}

// Apre Config.httpBase + path nel browser di sistema; runCatching: se
// nessuna app gestisce l'intent non deve far crashare.
internal fun openWeb(ctx: Context, path: String) =
  runCatching {
    // The string is plain concatenation with no separator added, so "/ui/permessi" is joined
    // directly to httpBase. NEW_TASK lets startActivity work even when ctx is not an Activity. The
    // call returns a Result that callers here ignore.
    ctx.startActivity(
      Intent(Intent.ACTION_VIEW, Uri.parse(Config.httpBase + path))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
  }

/**
 * Without a distinct JVM name, this extension would compile to a static openWeb(Context, String)
 * and clash with the top-level function above.
 */
@JvmName("openWebOf")
internal fun Context.openWeb(path: String) = openWeb(this, path)

@Composable
internal fun ImpRow(
  icon: ImageVector,
  color: androidx.compose.ui.graphics.Color,
  title: String,
  sub: String? = null,
  onClick: () -> Unit,
) {
  // clickable comes before padding, so the padding is part of the touch area and the ripple.
  Row(
    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
      .padding(horizontal = 16.dp, vertical = 14.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // clip comes before background so the tile colour follows the rounded corners.
    Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(card2),
      contentAlignment = Alignment.Center) {
      // The icon passes a null content description.
      Icon(icon, null, Modifier.size(18.dp), tint = color)
    }
    Spacer(Modifier.width(13.dp))
    // The weight gives the text column all leftover width, which pushes the arrow to the right
    // edge.
    Column(Modifier.weight(1f)) {
      Text(title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
      // The rows at 105 and 109 pass null, so they show only the title.
      sub?.let { Text(it, color = text2, fontSize = 12.5.sp) }
    }
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(18.dp),
      tint = text3)
  }
}
