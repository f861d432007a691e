/*
 * Edits per-app blocking rules, either for one app or for every app selected in a shared view
 * model. RulesEditor holds the form state and fills it from an AppEntity when one is given. It
 * hands a RuleValues to the caller's onApply, and the caller passes it to CosaBloccareViewModel.
 * AppDettaglioScreen loads one app from BlockerRepository and narrows the view model's selection
 * to that app before saving or removing. BulkEditScreen acts on the selection the view model
 * already holds. While the editor is on screen, it sets an exit guard on Uscita so that leaving
 * with unapplied changes asks for confirmation first.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.platform.LocalContext
import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.DayChips
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.components.ToggleSwitch
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.components.Uscita
import kotlinx.coroutines.launch

/**
 * A position in this list is the segmented-control index stored in `block`, and its string is the
 * value sent as RuleValues.block, so the order must match the four labels passed to
 * SegmentedControl.
 */
private val BLOCKS = listOf("none", "always", "until_goals", "schedule")

/**
 * The stored list type is checked before the schedule: an app with listType "blacklist_permanent"
 * and blockFrom "23:00" still maps to 1. Index 3 needs both blockFrom and blockTo to be non-blank;
 * if only one is set, the result is 0.
 */
private fun blockIndexOf(app: AppEntity): Int = when {
    app.listType == "blacklist_permanent" -> 1
    app.listType == "blacklist_conditional" -> 2
    !app.blockFrom.isNullOrBlank() && !app.blockTo.isNullOrBlank() -> 3
    else -> 0
}

/**
 * La modifica regole.
 */
@Composable
fun RulesEditor(
    initial: AppEntity?,
    applyLabel: String,
    busy: Boolean,
    togliLabel: String? = null,
    onTogli: (() -> Unit)? = null,
    onApply: (RuleValues) -> Unit
) {
    // When true, this opens the confirmation dialog for the remove action.
    var chiediTogli by remember { mutableStateOf(false) }
    // Index into BLOCKS; it starts at 0 ("none"), which is also what the bulk editor keeps.
    var block by remember { mutableIntStateOf(0) }
    // Limits are held as raw text and only parsed with toIntOrNull on apply, so a blank or
    // non-numeric entry becomes null.
    var limit by remember { mutableStateOf("") }
    var attrito by remember { mutableStateOf(false) }
    // Pause seconds, also held as text; on apply they are clamped to 1..30, so "45" gives 30, "0"
    // gives 1 and "" gives 3.
    var attritoSec by remember { mutableStateOf("3") }
    var launch by remember { mutableStateOf("") }
    var silence by remember { mutableStateOf(false) }
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }
    // Weekday numbers read from the app's comma-separated blockDays; the editor does not check
    // their range.
    val days = remember { mutableStateListOf<Int>() }

    // Snapshot per sapere se l'utente ha cambiato qualcosa.
    fun foto() =
        listOf(block, limit, attrito, attritoSec, launch, silence, from, to, days.sorted()).toString()
    // The snapshot sorts the days, so selecting the same days in a different order does not count
    // as a change. `base` starts as the snapshot of the default values.
    var base by remember { mutableStateOf(foto()) }

    // Uscita con modifiche non applicate: azione di uscita in attesa di conferma.
    var chiedi by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Wrapped in rememberUpdatedState so the guard lambda, which is installed only once, reads the
    // current dirty flag on every call.
    val modificato = rememberUpdatedState(foto() != base)

    // Popolamento iniziale (singola). Modalità massiva = tutto di default.
    // `base` = lo stato dei campi subito dopo il popolamento.
    LaunchedEffect(initial?.id) {
        // Keyed on the id, so the fields are refilled only when a different app arrives. With a
        // null initial, as in bulk mode, the fields keep their defaults.
        initial?.let {
            block = blockIndexOf(it)
            limit = it.dailyLimitMinutes?.toString() ?: ""
            attrito = it.attrito
            attritoSec = it.attritoSecondi.toString()
            launch = it.dailyLaunchLimit?.toString() ?: ""
            silence = it.silenceNotifications
            from = it.blockFrom ?: ""
            to = it.blockTo ?: ""
            // Entries are trimmed and non-numbers are dropped: "1, 3,x" gives [1, 3], and a null
            // blockDays gives no days.
            days.clear(); days.addAll(it.blockDays?.split(",")?.mapNotNull { d -> d.trim().toIntOrNull() } ?: emptyList())
        }
        // Taken after filling the fields, so loaded values do not count as user edits.
        base = foto()
    }
    // Con modifiche non applicate l'uscita passa dalla finestra di conferma.
    DisposableEffect(Unit) {
        // Returning true tells Uscita the exit was intercepted, and the pending action is stored
        // in `chiedi`; returning false lets the exit go ahead. In the dialog, cancel sets `base`
        // to the current snapshot so the guard passes, then runs the pending action. Apply only
        // calls onApply.
        Uscita.guardia = { prosegui -> if (modificato.value) { chiedi = prosegui; true } else false }
        onDispose { Uscita.guardia = null }
    }

    // Se il modo è "Sempre" non ha senso tenere limiti e attrito.
    val sempre = BLOCKS[block] == "always"
    // In "none" mode the day chips are hidden, but `days` is still sent.
    val noLimiti = BLOCKS[block] == "none"

    /** non-null = finestra "hai cambiato regole" aperta. */
    chiedi?.let { prosegui ->
        AlertDialog(onDismissRequest = { chiedi = null },
            confirmButton = { TextButton(onClick = {
                chiedi = null
                val sempreOra = BLOCKS[block] == "always"
                onApply(RuleValues(BLOCKS[block], if (sempreOra) null else limit.toIntOrNull(),
                    attrito && !sempreOra, attritoSec.toIntOrNull()?.coerceIn(1, 30) ?: 3,
                    if (sempreOra) null else launch.toIntOrNull(), from, to, days.sorted(), silence))
            }) { Text(tr("ad.applica")) } },
            dismissButton = { TextButton(onClick = { chiedi = null; base = foto(); prosegui() }) { Text(tr("cb.annulla")) } },
            title = { Text(tr("ad.modificheNonApplicate")) },
            text = { Text(tr("ad.conferma")) })
    }

    // The form scrolls vertically because the limit, friction, notification and day sections can
    // together exceed the screen height.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Sezione(tr("ad.blocco"))
        SegmentedControl(listOf(tr("ad.no"), tr("cb.sempre"), tr("tab.obiettivi"), tr("ad.orario")), block, { block = it })
        when (BLOCKS[block]) {
            "always" -> Muted(tr("ad.alwaysDesc"))
            "until_goals" -> Muted(tr("ad.untilDesc"))
            "schedule" -> {
                Muted(tr("ad.scheduleDesc"))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The start and end times are free text with "23:00"/"07:00" hints; they are
                    // passed to RuleValues unparsed.
                    FieldText(from, { from = it }, tr("gen.da"), "23:00", modifier = Modifier.weight(1f))
                    FieldText(to, { to = it }, tr("gen.a"), "07:00", modifier = Modifier.weight(1f))
                }
            }
            // nessun blocco: la sezione notifiche resta comunque disponibile.
            "none" -> Muted(tr("ad.noneDesc"))
        }
        // In "always" mode these fields are hidden, and on apply minutes and launchLimit become
        // null and attrito false, even if the hidden fields still hold text.
        if (!sempre) {
            Sezione(tr("ad.limiteUso"))
            FieldText(limit, { limit = it }, tr("ad.minutiGiorno"), tr("ad.es30"), singleLine = true)
            Sezione(tr("ad.freno"))
            CardBox {
                ToggleRow(tr("ad.attrito"), tr("ad.attritoSub"), attrito) { attrito = it }
                // The seconds field exists only while friction is on, but its text is kept when
                // friction is switched off.
                if (attrito) FieldText(attritoSec, { attritoSec = it }, tr("ad.secondiPausa"), "3", singleLine = true, modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp))
            }
            FieldText(launch, { launch = it }, tr("ad.maxAvvii"), tr("ad.es5"), singleLine = true)
        }
        Sezione(tr("ad.notifiche"))
        // Silenziare le notifiche richiede l'Accesso notifiche.
        val context = androidx.compose.ui.platform.LocalContext.current
        var chiediAccesso by remember { mutableStateOf(false) }
        CardBox {
            // Turning silence on without notification access opens the access dialog and leaves
            // `silence` unchanged; turning it off always succeeds.
            ToggleRow(tr("ad.silenzia"), tr("ad.silenziaSub"), silence) { v ->
                if (v && !com.galvanix.agent.ui.impostazioni.Permessi.accessoNotificheOn(context)) chiediAccesso = true
                else silence = v
            }
        }
        // Avviso finché lo switch è attivo ma l'accesso alle notifiche manca.
        if (silence && !com.galvanix.agent.ui.impostazioni.Permessi.accessoNotificheOn(context))
            // Shown when silence is on but access is missing, for example after loading an app
            // that already had silence on or after access was revoked; tapping the warning reopens
            // the dialog.
            Text(tr("ad.silenziaServeAccesso"), color = com.galvanix.agent.ui.theme.amber, fontSize = 12.5.sp,
                modifier = Modifier.clickable { chiediAccesso = true })
        // The confirm button only opens the system settings; `silence` is not set, so the user has
        // to toggle it again once access is granted.
        if (chiediAccesso) AlertDialog(onDismissRequest = { chiediAccesso = false },
            confirmButton = { TextButton(onClick = {
                com.galvanix.agent.ui.impostazioni.Permessi.apriAccessoNotifiche(context); chiediAccesso = false
            }) { Text(tr("ad.apriImpostazioni")) } },
            dismissButton = { TextButton(onClick = { chiediAccesso = false }) { Text(tr("cb.annulla")) } },
            title = { Text(tr("ad.silenziaServeAccesso")) },
            text = { Text(tr("ad.silenziaAccessoPerche")) })
        // The day chips edit the `days` state list in place.
        if (!noLimiti) {
            Sezione(tr("gen.giorni")); Muted(tr("ad.giorniDesc"))
            DayChips(days)
        }
        // While `busy` is true, the button is disabled and shows the in-progress label, which
        // blocks a second apply.
        PrimaryButton(if (busy) tr("ad.applicando") else applyLabel, enabled = !busy, onClick = {
            onApply(RuleValues(BLOCKS[block], if (sempre) null else limit.toIntOrNull(),
                attrito && !sempre, attritoSec.toIntOrNull()?.coerceIn(1, 30) ?: 3,
                if (sempre) null else launch.toIntOrNull(), from, to, days.sorted(), silence))
        })
        // The remove button appears only when both a label and a callback are given.
        if (onTogli != null && togliLabel != null) {
            // «Togli» passa da una finestra di conferma.
            TextButton(onClick = { chiediTogli = true }, modifier = Modifier.fillMaxWidth()) {
                Text(togliLabel, color = red, fontWeight = FontWeight.Bold)
            }
        }
    }
    // This dialog sits outside the scrolling Column and runs onTogli only after confirmation.
    if (chiediTogli && onTogli != null) AlertDialog(onDismissRequest = { chiediTogli = false },
        confirmButton = { TextButton(onClick = { chiediTogli = false; onTogli() }) { Text(tr("cb.ok")) } },
        dismissButton = { TextButton(onClick = { chiediTogli = false }) { Text(tr("cb.annulla")) } },
        title = { Text(togliLabel ?: "") },
        text = { Text(tr("ad.togliDesc")) })
}

/* Categorie: valore salvato → chiave di traduzione. */
private val CATS = listOf(
    "" to "cat.altro", "social" to "cat.social", "video" to "cat.video",
    "game" to "cat.game", "news" to "cat.news", "image" to "cat.image",
    "audio" to "cat.audio", "maps" to "cat.maps", "productivity" to "cat.productivity",
    "accessibility" to "cat.accessibility"
)
/**
 * Shows an app's category and lets the user change it from a dropdown over CATS. An empty or
 * unknown stored value is shown as "cat.altro". The current value comes from the installed-apps
 * flow, matched by package, and changes are saved by appId through the repository.
 */
@Composable
private fun CategoryRow(appId: String, pkg: String) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val repository = androidx.compose.runtime.remember { com.galvanix.agent.data.BlockerRepository.get(context) }
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // Collected with lifecycle awareness, so the row updates when the repository emits a new
    // installed-app list.
    val lista by repository.installedApps().collectAsStateWithLifecycle()
    val ia = lista.find { it.packageId == pkg }
    val categoria = ia?.category ?: ""
    // Keyed on the stored category, so a new value from the flow replaces the local choice.
    // Between a pick and that emission, the local value keeps the label current.
    var cat by androidx.compose.runtime.remember(categoria) {
        androidx.compose.runtime.mutableStateOf(categoria)
    }
    var menu by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(tr("oe.categoria"), color = com.galvanix.agent.ui.theme.text2, fontSize = 13.sp)
        androidx.compose.foundation.layout.Spacer(Modifier.width(10.dp))
        androidx.compose.foundation.layout.Box {
            androidx.compose.foundation.layout.Row(
                Modifier.clip(RoundedCornerShape(9.dp)).background(com.galvanix.agent.ui.theme.card2)
                    .border(1.dp, com.galvanix.agent.ui.theme.borderCol, RoundedCornerShape(9.dp))
                    .clickable { menu = true }.padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Values missing from CATS fall back to the "cat.altro" label.
                Text(tr(CATS.firstOrNull { it.first == cat }?.second ?: "cat.altro"),
                    color = com.galvanix.agent.ui.theme.textPrimary, fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold)
                androidx.compose.material3.Icon(Icons.Default.ArrowDropDown, null, tint = com.galvanix.agent.ui.theme.text2, modifier = Modifier.width(18.dp))
            }
            androidx.compose.material3.DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                CATS.forEach { (v, l) -> androidx.compose.material3.DropdownMenuItem(
                    text = { Text(tr(l)) },
                    onClick = { menu = false; cat = v; scope.launch { repository.setCategory(appId, v) } }) }
            }
        }
    }
}

/** La modifica di una singola app: categoria e regole. */
@Composable
fun AppDettaglioScreen(appId: String, onDone: () -> Unit) {
    // Loads the app by id, shows a loading text until it arrives, then shows the name, the
    // category row and the rules editor filled from the app.
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val vm: com.galvanix.agent.ui.cosa.CosaBloccareViewModel = viewModel()
    val scope = rememberCoroutineScope()
    var app by remember { mutableStateOf<com.galvanix.agent.data.AppEntity?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Reloads whenever appId changes; until then, the next line returns early with the loading
    // text.
    LaunchedEffect(appId) { app = repo.appById(appId) }
    val a = app ?: return Muted(tr("ad.caricamento"), Modifier.padding(16.dp))
    Column(Modifier.fillMaxSize()) {
        Text(a.name, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = com.galvanix.agent.ui.theme.textPrimary,
            modifier = Modifier.padding(start = 16.dp, top = 12.dp))

        // The installed-app lookup needs the package id, while the category is saved under appId.
        CategoryRow(appId, a.packageId)

        RulesEditor(
            initial = a,
            applyLabel = tr("ad.applica"),
            busy = busy,
            togliLabel = tr("ad.togliUna"),
            onTogli = { vm.selectedApps.value = setOf(a.id); vm.bulkRemoveApps(); onDone() },
            onApply = { r ->
                busy = true
                scope.launch {
                    // Replaces any existing selection with this single app, so the bulk save and
                    // remove affect only it.
                    vm.selectedApps.value = setOf(a.id)
                    vm.bulkSaveApps(r.block, r.minutes, r.attrito, r.attritoSec, r.launchLimit, r.from, r.to, r.days, r.silence)
                    // Reached after bulkSaveApps returns, so busy is cleared before leaving.
                    busy = false
                    onDone()
                }
            }
        )
    }
}

/** Le regole messe a TUTTE le app selezionate. */
@Composable
fun BulkEditScreen(onDone: () -> Unit) {
    // Fields start at their defaults because no initial entity is passed; every selected app gets
    // the same values.
    val ctx = LocalContext.current
    val vm: com.galvanix.agent.ui.cosa.CosaBloccareViewModel = viewModel()
    var busy by remember { mutableStateOf(false) }
    // The selection count shown in the title and in the apply and remove labels.
    val n = vm.selectedAppCount()
    Column(Modifier.fillMaxSize()) {
        Text(tr("ad.nSelezionate", n), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = com.galvanix.agent.ui.theme.textPrimary,
            modifier = Modifier.padding(start = 16.dp, top = 12.dp))
        Text(tr("ad.regoleTutte"), color = com.galvanix.agent.ui.theme.text2, fontSize = 13.sp, modifier = Modifier.padding(start = 16.dp, top = 2.dp))
        // Apply sets busy, then calls bulkSaveApps and onDone in the same click handler.
        RulesEditor(
            initial = null,
            applyLabel = tr("ad.applicaN", n),
            busy = busy,
            togliLabel = tr("ad.togliN", n),
            onTogli = { vm.bulkRemoveApps(); onDone() },
            onApply = { r ->
                busy = true
                vm.bulkSaveApps(r.block, r.minutes, r.attrito, r.attritoSec, r.launchLimit, r.from, r.to, r.days, r.silence)
                // `bulkSaveApps` non sospende: si esce subito.
                onDone()
            }
        )
    }
}

/**
 * A labelled switch whose state is owned by the caller through `checked` and `onChange`.
 */
@Composable
private fun ToggleRow(title: String, sub: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weighted text column takes the remaining width, which keeps the switch at the right
        // edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = com.galvanix.agent.ui.theme.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
            Text(sub, color = com.galvanix.agent.ui.theme.text2, fontSize = 12.sp)
        }
        ToggleSwitch(checked, onChange)
    }
}
