/*
 * Settings screens that read configuration from the shared BlockerRepository and lay it out as
 * scrolling lists or simple forms. Each screen remembers one repository instance, loads its stored
 * values once in a LaunchedEffect, and shows defaults until that load finishes. The screens then
 * pass state and setter lambdas down to item composables. Save actions set a local busy flag,
 * start a coroutine from the screen's remembered scope, and hand the busy setter to a helper that
 * owns the rest of the work. The device admin toggle keeps its switch in step with the system by
 * checking the admin state again each time the screen resumes.
 */
package com.galvanix.agent.ui.impostazioni

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galvanix.agent.BlockerAdminReceiver
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.LocalStore
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.ToggleSwitch
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Speed
import com.galvanix.agent.ui.components.BadgeRow
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.teal
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.Riga
import com.galvanix.agent.ui.components.Sezione

/**
 * Content padding shared by every lazy-list screen here: 16dp at the sides, 4dp on top, and a
 * larger 20dp at the bottom so the last item does not sit against the edge.
 */
private fun pad() = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 20.dp)

/**
 * Secondary caption at 12.5sp in text2, with a 16dp start inset so it lines up with content
 * wrapped by Box16.
 */
@Composable internal fun SubLabel(s: String) {
    Text(s, fontSize = 12.5.sp, color = text2,
        modifier = Modifier.padding(start = 16.dp, end = 0.dp, top = 8.dp, bottom = 6.dp))
}
/**
 * Wraps any content in 16dp of horizontal padding and adds 10dp below it.
 */
@Composable internal fun Box16(c: @Composable () -> Unit) {
    Box(Modifier.padding(horizontal = 16.dp).padding(bottom = 10.dp)) { c() }
}

/**
 * Threshold and commitment start with placeholder values and are replaced after the first
 * composition, once the config reads inside LaunchedEffect(Unit) complete; that effect runs only
 * once per entry into composition.
 */
@Composable fun BloccoObiettiviScreen(onOpen: (String) -> Unit) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val prefs by rememberPrefs()
    var threshold by remember { mutableStateOf("80") }
    var impegno by remember { mutableStateOf(tr("pf.nessuno")) }
    LaunchedEffect(Unit) {
        // The stored value may be decimal text, so it is parsed as Double and truncated to Int:
        // "80.0" gives "80" and "79.9" gives "79". A missing or unparsable value falls back to
        // "80".
        threshold = repo.configValue("unlock_threshold")?.toDoubleOrNull()?.toInt()?.toString() ?: "80"
        impegno = impegnoDi(repo)
    }
    // A single item holds the whole section, so the list exists here only for scrolling and
    // padding.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { BloccoObiettiviItem(onOpen = onOpen, threshold, prefs, impegno) }
    }
}

/**
 * “Impegno: nessuno” solo se l'utente ha ACCETTATO il periodo ed è scaduto,
 * oppure ha rotto l'impegno. Senza permanent_mode non c'è impegno ⇒ “nessuno”.
 */
internal suspend fun impegnoDi(repo: BlockerRepository): String {
    if (repo.configValue("permanent_mode") != "1") return tr("pf.nessuno")
    // The broken check comes first, so a broken commitment reads as none even when its end
    // date is still in the future. If impegno_ends_at is missing or unparsable, the let
    // yields null, which is not true, so the state falls through to in progress.
    return when {
        repo.configValue("impegno_broken_at") != null -> tr("pf.nessuno")
        LocalStore.parseIso(repo.configValue("impegno_ends_at"))?.let { System.currentTimeMillis() >= it } == true -> tr("pf.nessuno")
        else -> tr("pf.inCorso")
    }
}

/** “Blocca disinstallazione” = Device Admin dell’agente: attivo blocca la disinstallazione. */
@Composable internal fun DeviceAdminToggle() {
    val ctx = LocalContext.current
    // The initial state is read directly from the system, not from the repository.
    var on by remember { mutableStateOf(Permessi.deviceAdminOn(ctx)) }
    val owner = LocalLifecycleOwner.current
    // Activation happens on a separate system screen, so the state is read again on every
    // ON_RESUME to pick up the user's choice on return. The effect is keyed on the owner, and
    // onDispose removes the observer so it does not outlive this composable.
    DisposableEffect(owner) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) on = Permessi.deviceAdminOn(ctx)
        }
        owner.lifecycle.addObserver(obs)
        onDispose { owner.lifecycle.removeObserver(obs) }
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(tr("set.bloccoDisinstall"), fontSize = 14.sp, fontWeight = FontWeight.Medium, color = textPrimary)
            Text(tr("set.bloccoDisinstallSub"), fontSize = 12.5.sp, color = text2, modifier = Modifier.padding(top = 1.dp))
        }
        // Turning the switch on does not set on to true. It only opens the activation screen, and
        // the resume observer updates the switch afterwards. Turning it off removes the admin
        // directly. runCatching swallows failures from both paths.
        ToggleSwitch(on) { v ->
            if (v) runCatching { ctx.startActivity(Permessi.deviceAdminIntent(ctx)) }
            else {
                runCatching {
                    (ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
                        .removeActiveAdmin(ComponentName(ctx, BlockerAdminReceiver::class.java))
                }
                // This is set to false whatever the outcome of removeActiveAdmin inside
                // runCatching.
                on = false
            }
        }
    }
}

/**
 * Until the load finishes, the screen shows 3 tokens per day and 5 minutes. toIntOrNull makes
 * values like "2.5" or an empty string fall back to those same defaults.
 */
@Composable fun RinviiScreen() {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val prefs = rememberPrefs()
    val perDay = remember { mutableStateOf(3) }
    val minutes = remember { mutableStateOf(5) }
    LaunchedEffect(Unit) {
        perDay.value = repo.configValue("tokens_per_day")?.toIntOrNull() ?: 3
        minutes.value = repo.configValue("token_minutes")?.toIntOrNull() ?: 5
    }
    // Editable items alternate with fixed rule boxes. The per-day and action items receive the
    // repository and scope so they can write changes themselves.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { RinviiDescItem(minutes = minutes) }
        item { RegoleBox(tr("rin.regoleTitolo"), listOf(tr("rin.regola1"), tr("rin.regola2"), tr("rin.regola3"))) }
        item(content = rinviiPerDayHeader)
        item { RinviiPerDayItem(perDay = perDay, scope = scope, repo = repo) }
        item { RegoleBox(tr("rin.qualRegoleTitolo"), listOf(tr("rin.qualRegola1"), tr("rin.qualRegola2"))) }
        item { RinviiMinutesSegment(minutes = minutes, scope = scope, repo = repo, ctx = ctx) }
        item(content = durataNote)
        item { RegoleBox(tr("rin.rinnovaTitolo"), listOf(tr("rin.rinnovaT1"), tr("rin.rinnovaT2"))) }
        item { InfoBox(tr("rin.rinnovaInfo"), listOf(tr("rin.rinnovaI1"), tr("rin.rinnovaI2"), tr("rin.rinnovaI3"), tr("rin.rinnovaI4"))) }
        item(content = preavvisoHeader)
        item(content = preavvisoNote)
        item { RinviiPrefsItem(prefs = prefs) }
        item { RegoleBox(tr("rin.quandoTitolo"), listOf(tr("rin.quandoWeek"), tr("rin.quandoWeekend"))) }
    }
}

/**
 * msg and confirm live here, not in the items, so the dialog outside the list and the items inside
 * it share the same state through setter lambdas.
 */
@Composable fun PrivacyScreen(onOpen: (String) -> Unit = {}) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val prefs = rememberPrefs()
    val msgState = remember { mutableStateOf<String?>(null) }
    val confirmState = remember { mutableStateOf(false) }
    var confirm by confirmState
    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { PrivacyLeadItem() }
        item { PrivacyScreenStatsCard(prefs = prefs) }
        item { RegoleBox(tr("priv.procTitolo"), listOf(tr("priv.proc1"), tr("priv.proc2"))) }
        item { RegoleBox(tr("priv.dirittoTitolo"), listOf(tr("priv.dir1"), tr("priv.dir2"), tr("priv.dir3"))) }
        item { RegoleBox(tr("priv.cosaInviaTitolo"), listOf(tr("priv.cosa1"), tr("priv.cosa2"), tr("priv.cosa3"))) }
        item(content = syncHeader)
        item(content = syncNote)
        item { PrivacyScreenSyncCard(prefs = prefs) }
        item { RegoleBox(tr("priv.cosaNonTitolo"), listOf(tr("priv.cosaNon1"), tr("priv.cosaNon2"), tr("priv.cosaNon3"))) }
        item { RegoleBox(tr("priv.ingannoTitolo"), listOf(tr("priv.inganno1"), tr("priv.inganno2"))) }
        item { PrivacyScreenHiddenCard(onOpen = onOpen) }
        item(content = documentiHeader)
        item(content = privacyDocumentiCard)
        item { RegoleBox(tr("priv.rimTitolo"), listOf(tr("priv.rim1"), tr("priv.rim2"), tr("priv.rim3"))) }
        item { PrivacyScreenDeleteButton(confirm = confirmState) }
        item { PrivacyMsgItem(msg = msgState) }
    }
    // The dialog is composed outside the LazyColumn, so it does not scroll with the list.
    // Dismissing it or tapping cancel only clears confirm, while the confirm button hands the work
    // to privacyConfirm together with setters for both states.
    if (confirm) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            containerColor = card,
            confirmButton = { TextButton(onClick = { privacyConfirm(scope, confirmState, repo, msgState) }) { PrivacyConfirmLabel() } },
            dismissButton = { TextButton(onClick = { confirm = false }) { PrivacyDismissLabel() } },
            title = { PrivacyDialogTitle() },
            text = { PrivacyDialogText() })
    }
}

/**
 * No configuration is loaded at this level. Context, scope, repository and preferences go only to
 * GeneraleItem, and the other items take no arguments.
 */
@Composable fun GeneraleScreen() {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val prefs = rememberPrefs()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { GeneraleVisualizzazioneHeader() }
        item { GeneraleSubNote() }
        item { GeneraleItem(ctx = ctx, scope = scope, repo = repo, prefsState = prefs) }
        item { GeneraleRipristinoCard() }
        item { GeneraleFusoItem() }
    }
}

/** Editor della soglia di disimpegno. */
@Composable fun SogliaScreen(onDone: () -> Unit) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val valueState = remember { mutableStateOf("80") }
    val busyState = remember { mutableStateOf(false) }
    var value by valueState
    var busy by busyState
    // Uses the same parse and fallback as the objectives screen, so "75.5" is shown as "75".
    LaunchedEffect(Unit) { value = repo.configValue("unlock_threshold")?.toDoubleOrNull()?.toInt()?.toString() ?: "80" }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        FieldText(value, { value = it }, tr("set.sogliaLabel"), "80", true)
        Muted(tr("set.sogliaDesc"))
        // busy is set before launching, which disables the button against repeated taps. The
        // screen never clears busy itself, so the setter is passed to saveSoglia along with
        // onDone.
        PrimaryButton(if (busy) tr("gen.salvando") else tr("gen.salva"), enabled = !busy, onClick = {
            busy = true
            scope.launch { saveSoglia(repo, onDone, valueState, busyState) }
        })
    }
}

/** Cambio password: password attuale e nuova (almeno 8 caratteri). */
@Composable fun CambiaPasswordScreen() {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val oldState = remember { mutableStateOf("") }
    val nuovaState = remember { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    val msgState = remember { mutableStateOf<String?>(null) }
    var old by oldState
    var nuova by nuovaState
    var busy by busyState
    val msg by msgState
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        FieldText(old, { old = it }, tr("set.pwAttuale"), "", password = true)
        FieldText(nuova, { nuova = it }, tr("set.pwNuova"), tr("set.min8"), password = true)
        // Enabled only when the current password is not blank and the new one has at least 8
        // characters. A 7-character entry keeps the button off, and length counts spaces too.
        PrimaryButton(if (busy) tr("gen.salvando") else tr("ttl.cambiaPassword"), enabled = old.isNotBlank() && nuova.length >= 8 && !busy, onClick = {
            busy = true
            scope.launch { CambiaPasswordAction(repo, oldState, nuovaState, msgState, busyState).run() }
        })
        // The result message appears under the button once cambiaPassword reports one through the
        // setter.
        msg?.let { Muted(it) }
    }
}

/** Eliminazione account: due conferme (digita ELIMINA + password). */
@Composable fun EliminaAccountScreen(onDeleted: () -> Unit) {
    val scope = rememberCoroutineScope()
    val confermaState = remember { mutableStateOf("") }
    val pwState = remember { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    val msgState = remember { mutableStateOf<String?>(null) }
    var conferma by confermaState
    var pw by pwState
    var busy by busyState
    var msg by msgState
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        Muted(tr("el.spiega"))
        FieldText(conferma, { conferma = it }, tr("el.scrivi"), "")
        FieldText(pw, { pw = it }, tr("el.password"), tr("el.passwordSub"), password = true)
        // Enabling depends only on the confirmation text and busy. The text is trimmed and
        // compared ignoring case, so " elimina " also counts. msg is cleared first so an earlier
        // error does not stay on screen during a new attempt.
        PrimaryButton(if (busy) tr("el.inCorso") else tr("el.bottone"), enabled = conferma.trim().equals("ELIMINA", true) && !busy, onClick = {
            busy = true; msg = null
            scope.launch { EliminaAccountAction(onDeleted, pwState, confermaState, busyState, msgState).run() }
        })
        msg?.let { Muted(it) }
    }
}

/** Riquadro di regole: titolo e una riga per regola. */
@Composable internal fun RegoleBox(title: String, righe: List<String>) {
    CardBox {
        SubLabel(title)
        righe.forEach { Box16 { Text("• $it", fontSize = 13.sp, color = textPrimary) } }
    }
}

/** Come [RegoleBox], in testo secondario: spiega senza essere una regola. */
@Composable internal fun InfoBox(title: String, righe: List<String>) {
    CardBox {
        SubLabel(title)
        righe.forEach { Box16 { Text(it, fontSize = 12.5.sp, color = text2) } }
    }
}

@Composable internal fun LazyItemScope.PrivacyLeadItem() = statsRaccolteHeader()
@Composable internal fun PrivacyConfirmLabel() = Text(tr("set.cancella"))
@Composable internal fun PrivacyDismissLabel() = Text(tr("set.annulla"))
@Composable internal fun PrivacyDialogTitle() = Text(tr("set.cancellaConfTitle"))
@Composable internal fun PrivacyDialogText() = Text(tr("set.cancellaConfBody"))
internal fun privacyConfirm(scope: CoroutineScope, confirm: MutableState<Boolean>, repo: BlockerRepository, msg: MutableState<String?>) =
    PrivacyConfirmAction(scope, confirm, repo, msg)()

@Composable internal fun GeneraleVisualizzazioneHeader() = Sezione(tr("set.visualizzazione"))
@Composable internal fun GeneraleSubNote() = Muted(tr("set.generaleSub"))
@Composable internal fun GeneraleRipristinoCard() {
    CardBox { Riga(tr("set.ripristino"), tr("set.ripristinoSub"), trailing = { Text(tr("set.mezzanotte"), fontSize = 13.sp, color = text2) }) }
}

/** Fuso orario dell'account: quello attuale e il tasto per passare a quello del telefono. */
@Composable internal fun LazyItemScope.GeneraleFusoItem() {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val current = remember { mutableStateOf<String?>(null) }
    val tzMsg = remember { mutableStateOf<String?>(null) }
    val phone = remember { java.util.TimeZone.getDefault().id }
    LaunchedEffect(Unit) { loadTimezone(repo, current) }
    Column {
        fusoHeader()
        CardBox {
            Riga(current.value?.ifEmpty { null } ?: "—", tr("set.fusoSub"))
            if (current.value != phone) Box16 { PrimaryButton(tr("set.fusoUsa", phone), onClick = TimezoneSaveAction(scope, repo, phone, tzMsg, current)) }
        }
        tzMsg.value?.let { Muted(it) }
    }
}

/** La card della sezione BLOCCO/OBIETTIVI: soglia, blocco obiettivi, eccezioni, impegno,
 *  garante e amministratore dispositivo. */
@Composable internal fun BloccoObiettiviItem(onOpen: (String) -> Unit, threshold: String, prefs: Map<String, String>, impegno: String) {
    CardBox {
        BadgeRow(
            Icons.Default.Speed, accent, tr("ttl.soglia"), "$threshold%",
            tr("set.sogliaSub"), { onOpen("soglia") },
        )
        RowDivider()
        // Receives the prefs snapshot loaded above, refreshed on each resume.
        PrefToggleRow(prefs, "objectives_block", tr("pf.bloccaObiettivi"), tr("set.obBloccoSub"), true)
        RowDivider()
        BadgeRow(
            Icons.Default.CheckCircle, green, tr("ttl.whitelist"), "",
            tr("set.eccezioniSub"), { onOpen("whitelist") },
        )
        RowDivider()
        BadgeRow(
            Icons.Default.Shield, red, tr("ttl.impegno"), impegno,
            tr("set.impegnoSub"), { onOpen("impegno") },
        )
        RowDivider()
        BadgeRow(
            Icons.Default.Group, teal, tr("ttl.garante"), "",
            tr("set.garanteSub"), { onOpen("garante") },
        )
        RowDivider()
        DeviceAdminToggle()
    }
}
