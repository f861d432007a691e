/*
 * Shows the account's devices as a list and one device in a detail screen, both filled from the
 * /devices endpoint through BlockerRepository. loadDevices turns the JSON array into Dev values.
 * The list screen reads them from the view model's devices flow and asks for a refresh when it
 * enters composition. The detail screen calls ricarica, which reloads the whole list and keeps the
 * entry with the matching id. ricarica writes three MutableState holders owned by
 * DeviceDetailScreen, so every action there ends by calling it to show the state the server
 * reports. toast posts to the main looper, so coroutines can call it.
 */
package com.galvanix.agent.ui.impostazioni

import android.widget.Toast
import android.os.Handler
import android.os.Looper
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.Config
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.BlockerTextField
import com.galvanix.agent.ui.components.DeviceBadge
import com.galvanix.agent.ui.components.FieldLabel
import com.galvanix.agent.ui.components.GhostButton
import com.galvanix.agent.ui.components.GlassCard
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.SmallBadge
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.bg
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.purple
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Yellow used only for the pending-removal indicators: the icon and label in the list, and the
 * icon and card border in the detail.
 */
internal val Giallo = Color(0xFFFFE7A4)

/** Parsing dell'endpoint /devices. */
internal suspend fun loadDevices(repo: BlockerRepository): List<Dev> {
    // A null response and a parse failure both give an empty list, so callers see "no devices" in
    // either case.
    val s = repo.fetch("/devices") ?: return emptyList()
    return try {
        val arr = JSONArray(s)
        (0 until arr.length()).map {
            // getJSONObject throws if an element is not an object; the outer catch then discards
            // the whole list, not just that element.
            val o = arr.getJSONObject(it)
            Dev(
                o.optString("id"),
                o.optString("name").ifBlank { o.optString("platform", "dispositivo") },
                o.optString("platform", ""), o.optBoolean("is_active", true),
                o.optBoolean("removal_pending", false), o.optBoolean("online", false),
                o.optString("agent_version"), o.optString("device_id_hash")
            )
        }
    } catch (_: Exception) { emptyList() }
}

/** Stato leggibile. "in rimozione" ha la precedenza. */
internal fun statoDi(dev: Dev): String = when {
    // Order decides the text. A device pending removal shows that label even when online, and an
    // online device shows "collegato" even if it is not active.
    dev.inRimozione -> tr("dv.statoRimozione")
    dev.online -> tr("dv.collegato")
    dev.active -> tr("dv.attivo")
    else -> tr("dv.disattivatoStato")
}

/** Icona con pallino di stato. Verde=collegato, grigio=attivo, grigio chiaro=disattivato. */
@Composable
internal fun BadgeConPallino(dev: Dev) {
    Box(contentAlignment = Alignment.TopStart) {
        DeviceBadge(dev.platform)
        // Removal state does not affect the dot, and online is checked first. An online but
        // deactivated device still gets the green dot.
        val colore = when {
            dev.online -> green
            dev.active -> text2
            else -> text3
        }
        // An 11dp dot in the badge's bottom-end corner. Its 2dp border in the background colour
        // separates it from the badge.
        Box(Modifier.align(Alignment.BottomEnd).size(11.dp)
            .clip(CircleShape).background(colore).border(2.dp, bg, CircleShape))
    }
}

/**
 * Lists the devices as clickable cards. Tapping a card passes its id to onOpenDevice.
 */
@Composable
fun DispositiviScreen(
    vm: DispositiviViewModel = viewModel(), onOpenDevice: (String) -> Unit = {}
) {
    val ctx = LocalContext.current
    val devices by vm.devices.collectAsStateWithLifecycle()
    // Computed once per composition entry; a device whose hash equals this value is labelled as
    // the current device.
    val mio = remember { Config.deviceIdHash(ctx) }
    // Caricamento a ogni apertura della schermata.
    LaunchedEffect(Unit) { vm.refresh() }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad(),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {

        item { Muted(tr("dv.intro")) }

        // The empty card also shows whenever loadDevices returned nothing, including after a
        // failed fetch.
        if (devices.isEmpty()) {
            item {
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    Muted(tr("dv.vuoto"), modifier = Modifier.padding(16.dp))
                }
            }
        } else {
            // All devices go into a single lazy item through forEach, so the whole list is
            // composed at once rather than lazily.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    devices.forEach { d ->
                        val questo = d.hash == mio
                        GlassCard(modifier = Modifier.fillMaxWidth().clickable { onOpenDevice(d.id) }) {
                            // Riga unica: badge con pallino di stato a sinistra, nome
                            // + stato al centro, indicatore in chiaro a destra.
                            Row(
                                Modifier.padding(14.dp).fillMaxWidth(),
                                Arrangement.spacedBy(12.dp), Alignment.CenterVertically
                            ) {
                                BadgeConPallino(d)
                                Column(Modifier.weight(1f)) {
                                    // The current device gets the "questoDisp" label appended
                                    // after a middle dot.
                                    Text(if (questo) "${d.name} · ${tr("dv.questoDisp")}" else d.name,
                                        color = textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                                    Text(statoDi(d), color = text2, fontSize = 12.sp)
                                }
                                when {
                                    // A device pending removal shows a yellow clock and the
                                    // waiting label instead of the chevron. The card stays
                                    // clickable.
                                    d.inRimozione -> {
                                        Icon(Icons.Outlined.Schedule, null, tint = Giallo, modifier = Modifier.size(18.dp))
                                        Spacer(Modifier.size(4.dp))
                                        Text(tr("dv.inAttesa"), color = Giallo, fontSize = 11.5.sp)
                                    }
                                    else -> Icon(Icons.Rounded.ChevronRight, null, tint = text3,
                                        modifier = Modifier.size(20.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
        // CollegaItem is always the last item, after either the empty card or the list.
        item { CollegaItem(ctx) }
    }
}

@Composable
internal fun RigaAzione(titolo: String, sotto: String?, colore: Color = textPrimary,
                       destra: @Composable () -> Unit = {}, onClick: (() -> Unit)? = null) {
    // clickable comes before padding, so the padded area is part of the touch target. With a null
    // onClick, the row gets no click handling at all.
    Row(Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
        .padding(horizontal = 16.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(titolo, color = colore, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
            if (sotto != null) Text(sotto, color = text2, fontSize = 12.5.sp)
        }
        destra()
    }
}

/**
 * A full-width 1dp line in the border colour, placed between action rows.
 */
@Composable internal fun Divisore() = Box(Modifier.fillMaxWidth().height(1.dp).background(borderCol))

/* ─────── Dettaglio dispositivo ─────── */
/**
 * Dettaglio di un dispositivo, cercato per id nell'elenco di /devices.
 */
@Composable
fun DeviceDetailScreen(id: String, onDone: () -> Unit) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()

    // Kept as MutableState objects rather than only delegated vars, so they can be handed to
    // ricarica, which writes them from outside this composable.
    val devState = remember { mutableStateOf<Dev?>(null) }
    val caricatoState = remember { mutableStateOf(false) }
    val nameState = remember { mutableStateOf("") }
    val dev by devState
    val caricato by caricatoState
    var name by nameState
    // True while a rename request is running; it drives the rename button's loading state.
    var rinomina by remember { mutableStateOf(false) }

    // The local wrappers take fewer arguments than the top-level functions they call, so the inner
    // calls resolve to those top-level overloads rather than recursing.
    fun toast(s: String) = toast(ctx, s)

    suspend fun ricarica() = ricarica(repo, id, devState, nameState, caricatoState)

    // Keyed on id: showing a different device restarts the load.
    LaunchedEffect(id) { ricarica() }

    val d = dev
    // A null dev means one of two things. Before the first load finishes, caricato is false and
    // the loading text shows. Once the load is done, the id is absent from /devices and the
    // "removed" text shows, which also happens when the fetch failed.
    if (d == null) {
        Muted(if (caricato) tr("dv.rimosso") else tr("ad.caricamento"), modifier = Modifier.padding(16.dp))
        return
    }
    val mio = Config.deviceIdHash(ctx)
    val questo = d.hash == mio

    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad(),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {

        // Intestazione: icona, nome, piattaforma, stato
        item {
            GlassCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    DeviceBadge(d.platform); Spacer(Modifier.height(12.dp))
                    Text(d.name, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center)
                    if (questo) SmallBadge(tr("dv.questoDisp"), purple)
                    Spacer(Modifier.height(4.dp))
                    // The header shows only connected or disconnected, not the fuller text from
                    // statoDi.
                    Text("${d.platform}  ·  ${if (d.online) tr("dv.collegato") else tr("dv.disconnesso")}", color = text2, fontSize = 12.sp)
                }
            }
        }

        // In rimozione: si può annullare la richiesta
        if (d.inRimozione) {
            item {
                GlassCard(Modifier.fillMaxWidth(), borderColor = Giallo.copy(alpha = 0.40f)) {
                    Column(Modifier.padding(16.dp).fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Outlined.Schedule, null, tint = Giallo, modifier = Modifier.size(28.dp))
                        Spacer(Modifier.height(8.dp))
                        Text(tr("dv.richiestaRimozione"), color = textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(tr("dv.inAttesaDash"), color = text2, fontSize = 12.5.sp, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(10.dp))
                        GhostButton(tr("dv.annullaRimozione"), icon = Icons.Outlined.Cancel, danger = false) {
                            scope.launch {
                                // The cancel request goes to the same request-removal path, with a
                                // body that sets cancel to true.
                                val ok = repo.post("/devices/$id/request-removal", "{\"cancel\":true}")
                                // The toast follows the request's outcome; the reload that follows
                                // shows the real state.
                                toast(if (ok) tr("ad.operazioneCompletata") else tr("sys.errore")); ricarica()
                            }
                        }
                    }
                }
            }
        }

        // Nome (modificabile).
        item {
            GlassCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    FieldLabel(tr("dv.nome"))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Edits stay local until renamed. Any action that ends in ricarica
                        // overwrites the field with the server's name.
                        BlockerTextField(name, { name = it }, Modifier.weight(1f), tr("dv.nomePh"))
                        Spacer(Modifier.width(8.dp))
                        PrimaryButton(tr("dv.rinomina"), icon = Icons.Rounded.Check, loading = rinomina, modifier = Modifier) {
                            scope.launch {
                                // The loading flag is cleared before the toast and reload, so the
                                // spinner covers only the request itself.
                                rinomina = true
                                // JSONObject builds the body, so quotes or other special
                                // characters in the name are escaped. An empty name is sent as is.
                                val esito = repo.postResult("/devices/${d.id}/rename",
                                    JSONObject().put("name", name).toString())
                                rinomina = false
                                // The server's error message is shown when present; otherwise the
                                // generic error text is used.
                                if (!esito.failState) toast(tr("ad.operazioneCompletata"))
                                else toast(esito.error ?: tr("sys.errore"))
                                ricarica()
                            }
                        }
                    }
                }
            }
        }

        // Intestazione della sezione azioni
        item { FieldLabel(tr("dv.azioni")) }

        // Azioni: disattiva / rimuovi / ripristina
        item {
            GlassCard(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth()) {
                    // The toggle turns an active device off and an inactive one back on.
                    run {
                        // The label flips between deactivate and reactivate. The hint appears only
                        // for an active device.
                        RigaAzione(if (d.active) tr("dv.disattiva") else tr("dv.riattiva"), if (d.active) tr("dv.disattivaHint") else null,
                            destra = { Icon(Icons.Outlined.Block, null, tint = text3) },
                            onClick = {
                                scope.launch {
                                    // The toast is shown without checking the post result; the
                                    // reload afterward shows the state the server reports.
                                    repo.post("/devices/${d.id}/toggle", "{}")
                                    toast(tr("ad.operazioneCompletata")); ricarica()
                                }
                            })
                        Divisore()
                    }
                    // The remove row is hidden while a removal is pending; the cancel card above
                    // handles that state.
                    if (!d.inRimozione) {
                        RigaAzione(tr("dv.rimuovi"), tr("dv.rimuoviHint", Config.REMOVAL_COOLDOWN_DAYS), colore = red,
                            destra = { Icon(Icons.Outlined.DeleteOutline, null, tint = red) },
                            onClick = {
                                scope.launch {
                                    // On success there is no reload. The screen closes through
                                    // onDone 2.5 seconds later, which leaves the toast time to
                                    // show.
                                    val r = repo.postResult("/devices/${d.id}/request-removal", "{}")
                                    if (!r.failState) {
                                        // The cooldown day count is passed to tr as a format
                                        // argument, as in the row's hint.
                                        toast(tr("dv.removalAutoToast", Config.REMOVAL_COOLDOWN_DAYS))
                                        // This runs in the composition's scope. If the screen
                                        // leaves composition before the delay ends, the scope is
                                        // cancelled and onDone is not called from here.
                                        scope.launch { delay(2500); onDone() }
                                    } else {
                                        toast(tr("dv.removalErr", r.error ?: tr("sys.errore")))
                                    }
                                }
                            })
                        Divisore()
                    }
                    // Restore sends no request; it only calls onDone.
                    RigaAzione(tr("dv.ripristina"), tr("dv.ripristinaSub"),
                        destra = { Icon(Icons.Rounded.ChevronRight, null, tint = text3) },
                        onClick = { onDone() })
                }
            }
        }
    }
}

// Called from coroutines of the pieces too: the toast goes through the main thread.
internal fun toast(ctx: Context, s: String) {
    // Posting to a Handler on the main looper puts the Toast on the main thread, whichever thread
    // the caller runs on. A new Handler is created for each call.
    Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, s, Toast.LENGTH_LONG).show() }
}

/** Rilegge il dispositivo [id] da /devices nei tre stati del dettaglio. */
internal suspend fun ricarica(repo: BlockerRepository, id: String, dev: MutableState<Dev?>, name: MutableState<String>, caricato: MutableState<Boolean>) {
    // Reloads the entire list rather than a single device. If ids repeat, the first match wins.
    val d = loadDevices(repo).firstOrNull { it.id == id }
    // The name field is reset to the server's name, or to empty when the device is gone. caricato
    // turns true after every reload, so a missing device then reads as removed rather than
    // loading.
    dev.value = d; name.value = d?.name.orEmpty(); caricato.value = true
}

/**
 * Content padding shared by both lists: 16dp on the start and end sides, 4dp on top and 20dp at
 * the bottom.
 */
private fun pad() = PaddingValues(16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp)
