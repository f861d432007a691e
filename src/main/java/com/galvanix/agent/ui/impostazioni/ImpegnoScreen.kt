/*
 * Shows the commitment screen: the current state appears at once from local config, then is
 * refreshed from the "/impegno" and "/guardian" endpoints. With no active commitment it shows the
 * setup flow (delay, unlock method, start button); with an active one it shows status, extension,
 * trusted person and unlock method. All screen state lives in remembered MutableState holders that
 * are passed down to the card composables, so the cards and this screen share and change the same
 * values. Bumping the reload counter re-runs the loading effect. The helpers format durations,
 * convert minutes to and from a value/unit pair, and draw the buttons, rows and connectors.
 */
package com.galvanix.agent.ui.impostazioni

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.LocalStore
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.accentInk
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.teal
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import com.galvanix.agent.ui.theme.warn
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/** Stato dell'impegno e ritardo desiderato. */
internal data class Imp(
    val active: Boolean,
    val hoursDone: Double,
    val hoursTotal: Double,
    val endsAt: String?,
    val brokenAt: String?,
    val brokenReason: String?,
    val delayMinutes: Int,
)

/**
 * Preset fissi: minuti, chiave del titolo e coppia di chiavi (claim, descrizione).
 */
private val PRESETS = listOf(
    Triple(10080,  "im.normaleN", "im.normaleC" to "im.normaleD"),
    Triple(43200, "im.ferreaN", "im.ferreaC" to "im.ferreaD"),
)

/** Durate proposte, in minuti. */
internal val DURATE = listOf(1440, 10080, 43200)

/** I 4 metodi per sbloccare: id come in API/config, ciascuno con la sua icona. */
internal val ICONE_METODO: Map<String, ImageVector> = mapOf(
    "guardian" to Icons.Default.Group,
    "cooldown" to Icons.Default.HourglassBottom,
    "random_text" to Icons.Default.Keyboard,
    "charging" to Icons.Default.BatteryChargingFull,
)
/**
 * Same ids as the keys of ICONE_METODO, in the same order, so the list and the map can be used
 * side by side.
 */
internal val UNLOCK_METHODS = listOf("guardian", "cooldown", "random_text", "charging")
/**
 * Formato minuti→ore→giorni, con un decimale troncato
 * (90 min = "1.5h", non "1h 30m").
 */
internal fun label(mins: Int): String {
    /**
     * Clamps to 1 minute through 100 days (144000 minutes), so zero or negative input shows as "1
     * min".
     */
    val m = mins.coerceIn(1, 100 * 1440)
    if (m < 60) return "$m min"
    /**
     * The decimal is truncated, not rounded: 100 min gives 1.666…, times 10 is 16.66, toInt gives
     * 16, so the result is "1.6h".
     */
    if (m < 1440) return if (m % 60 == 0) "${m / 60}h" else "${(m / 60.0 * 10).toInt() / 10.0}h"
    /**
     * Days get one truncated decimal as well: 2160 min gives 1.5, and 10080 gives 7.0.
     */
    val g = (m / 1440.0 * 10).toInt() / 10.0
    /**
     * Whole values drop the ".0", so 7.0 prints as "7" while 1.5 stays "1.5".
     */
    val gs = if (g == g.toInt().toDouble()) g.toInt().toString() else g.toString()
    /**
     * The singular key is used only for exactly 1.0; 1.5 days takes the plural key.
     */
    return "$gs " + (if (g == 1.0) tr("im.giorno") else tr("im.giorni"))
}

/**
 * Schermata Impegno — scelta del ritardo, persona di fiducia e metodo di sblocco.
 */
@Composable
fun ImpegnoScreen(
    onOpen: (String) -> Unit,
) {
    val ctx = LocalContext.current
    // Remembered so the repository is looked up once per composition, not on every recomposition.
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()

    var imp by remember { mutableStateOf<Imp?>(null) }           // null = caricamento
    val guardianState = remember { mutableStateOf<String?>(null) }
    var guardian by guardianState
    // The default of 10080 minutes is 7 days, which matches customVal "7" with unit index 2
    // (days).
    val selMinsState = remember { mutableIntStateOf(10080) }
    val customValState = remember { mutableStateOf("7") }            // apre sui giorni
    val unitIdxState = remember { mutableIntStateOf(2) }
    val altroState = remember { mutableStateOf(false) }
    val extendDaysState = remember { mutableStateOf("1") }
    val busyState = remember { mutableStateOf(false) }
    val msgState = remember { mutableStateOf<String?>(null) }
    // The LaunchedEffect below is keyed on this counter, so any change to it re-runs the whole
    // load from config and API.
    val reloadState = remember { mutableIntStateOf(0) }
    var selMins by selMinsState
    val reload by reloadState
    val msg by msgState
    // Makes sure the selected delay is seeded only once, from whichever source answers first, so
    // later reloads do not overwrite what the user has picked.
    var inited by remember { mutableStateOf(false) }
    // methodState holds the unlock method reported by the API for the running commitment;
    // selMethodState holds the user's choice for a new one.
    val methodState = remember { mutableStateOf("guardian") }
    val selMethodState = remember { mutableStateOf("guardian") }
    var method by methodState
    val challengeState = remember { mutableStateOf<JSONObject?>(null) }
    val answerState = remember { mutableStateOf("") }
    // The indexes match unitIdx: 0 is minutes, 1 is hours, 2 is days.
    val unitFactor = listOf(1, 60, 1440)

    // A local shortcut that binds this screen's state holders to the top-level syncCustom.
    fun syncCustom(i: Int) = syncCustom(customValState, unitIdxState, i)

    LaunchedEffect(reload) {
        // Prima apertura mostrata SUBITO da config locale, poi API fresco.
        if (imp == null) {
            // A missing value, a non-number or a value below 1 falls back to 10080.
            val dm0 = repo.configValue("permanent_delay_minutes")?.toIntOrNull()?.takeIf { it >= 1 } ?: 10080
            val end0 = repo.configValue("impegno_ends_at")
            // Attivo solo se permanent_mode è "1", non rotto e non ancora scaduto.
            val e0ms = com.galvanix.agent.data.LocalStore.parseIso(end0)
            // A missing end date counts as open-ended; an end time already in the past makes the
            // commitment inactive.
            val act0 = repo.configValue("permanent_mode") == "1" &&
                repo.configValue("impegno_broken_at") == null &&
                (e0ms == null || System.currentTimeMillis() < e0ms)
            // Hours stay at zero and the reason stays null until the API answer replaces this
            // placeholder.
            imp = Imp(act0, 0.0, 0.0, end0, repo.configValue("impegno_broken_at"), null, dm0)
            if (!inited) { selMins = dm0; syncCustom(dm0); inited = true }
            // A blank cached name is ignored, so the "" that is cached when there is no guardian
            // leaves guardian at null.
            repo.configValue("guardian_name")?.let { if (it.isNotBlank()) guardian = it }
        }
        // A null response skips the update, and any parse error is swallowed, so the locally built
        // state stays on screen.
        repo.fetch("/impegno")?.let { body ->
            try {
                val j = JSONObject(body)
                val a = j.optBoolean("active", false)
                val hd = j.optDouble("hours_done", 0.0)
                val ht = j.optDouble("hours_total", 0.0)
                // A missing key or a JSON null is read as "", and ifBlank turns that into null, as
                // the cards expect (optString alone would give the text "null").
                val ea = (if (j.isNull("ends_at")) "" else j.optString("ends_at")).ifBlank { null }
                val ba = (if (j.isNull("broken_at")) "" else j.optString("broken_at")).ifBlank { null }
                val br = (if (j.isNull("broken_reason")) "" else j.optString("broken_reason")).ifBlank { null }
                val dm = j.optInt("delay_minutes", 10080)
                imp = Imp(a, hd, ht, ea, ba, br, dm)
                // A missing or blank unlock_method is treated as "guardian".
                method = j.optString("unlock_method", "guardian").ifBlank { "guardian" }
                if (!inited) {
                    // Only the selection is guarded against values below 1; the Imp built above
                    // keeps the raw delay_minutes.
                    selMins = j.optInt("delay_minutes", 10080).takeIf { it >= 1 } ?: 10080
                    syncCustom(selMins); inited = true
                }
            } catch (_: Exception) {}
        }
        // Persona di fiducia: il nome, "impostato" se collegata senza nome, altrimenti null.
        repo.fetch("/guardian")?.let { body ->
            try {
                val j = JSONObject(body)
                // A non-null name is shown as is, or as "impostato" if it is blank; a null name
                // with a link_token present also gives "impostato"; a null name with no token
                // gives null.
                val n = if (!j.isNull("name") || j.has("link_token"))
                    (if (j.isNull("name")) "" else j.optString("name")).ifBlank { "impostato" } else null
                guardian = n
                // A null guardian is cached as "", which the config read at startup treats as not
                // set.
                repo.cacheLocal("guardian_name", n ?: "")
            } catch (_: Exception) {}
        }
    }

    // Senza impegno attivo: durata → persona di fiducia → metodo di sblocco → conferma.
    // Con impegno attivo: stato, prolungamento, persona di fiducia e metodo di sblocco.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Copied into a local val so the nullable delegated state can be smart-cast in the
        // branches below.
        val i = imp
        // While imp is still null, or the commitment is inactive, the setup flow is shown.
        if (i?.active == true) {
            item { ImpegnoStatusCard(i) }
            // The broken card is added only when a break time is known, even while the commitment
            // still counts as active.
            if (i.brokenAt != null) item { ImpegnoBrokenCard(i) }
            item { StageConnector(on = true) }
            item {
                ImpegnoExtendCard(extendDaysState, busyState, scope, repo, msgState, reloadState)
            }
            item { ImpegnoGuardianCard(onOpen, guardianState) }
            item { StageConnector(on = true) }
            item(content = impegnoEsciAnticipoHeader)
            item {
                ImpegnoMethodCard(
                    methodState, ctx, scope, msgState, repo, challengeState,
                    answerState, reloadState,
                )
            }
        } else {
            item(content = impegnoQuantoHeader)
            item {
                ImpegnoDelayCard(
                    selMinsState, altroState, customValState, unitIdxState, unitFactor,
                )
            }
            item { StageConnector(on = true, side = Modifier.padding(start = 14.dp)) }
            item(content = impegnoUscitaHeader)
            item { ImpegnoMethodPick(selMethodState) }
            item { ImpegnoMethodSub(selMethodState) }
            // The warning appears only above 43200 minutes (30 days); exactly 30 days shows no
            // warning.
            if (selMins > 43200) {
                item {
                    Text(
                        tr("im.delayWarn"),
                        Modifier.padding(start = 4.dp, end = 4.dp, top = 4.dp),
                        textAlign = TextAlign.Center, fontSize = 11.sp, color = warn, lineHeight = 15.sp,
                    )
                }
            }
            item {
                ImpegnoStartButton(
                    busyState, selMinsState, scope, repo, selMethodState, msgState, reloadState,
                )
            }
            item { ImpegnoFooter(onOpen, guardianState) }
        }
        // The feedback message, if any, is appended last in both branches.
        msg?.let {
            item {
                Text(
                    it,
                    Modifier.padding(horizontal = 4.dp),
                    textAlign = TextAlign.Center,
                    fontSize = 12.sp, color = text2, lineHeight = 17.sp,
                )
            }
        }
    }
}

/**
 * Converts minutes to the largest unit that fits, truncating: 90 gives "1" hours and 2000 gives
 * "1" days, so recompute would then yield 60 and 1440 rather than the original value.
 */
internal fun syncCustom(customVal: MutableState<String>, unitIdx: MutableIntState, i: Int) {
    when {
        i < 60 -> { customVal.value = "$i"; unitIdx.intValue = 0 }
        i < 1440 -> { customVal.value = "${i / 60}"; unitIdx.intValue = 1 }
        else -> { customVal.value = "${i / 1440}"; unitIdx.intValue = 2 }
    }
}
/** Minuti desiderati dal passo libero (clamp: 1 min…100 giorni). */
internal fun recompute(unitFactor: List<Int>, customVal: MutableState<String>, unitIdx: MutableIntState, selMins: MutableIntState) {
    // Empty or non-numeric text counts as 0 and is clamped up to 1 minute; for example "3" with
    // unit index 1 gives 180.
    selMins.intValue = ((customVal.value.toIntOrNull() ?: 0) * unitFactor[unitIdx.intValue]).coerceIn(1, 100 * 1440)
}

/** Pulsante di scelta, evidenziato se selezionato. */
@Composable
internal fun Scelta(modifier: Modifier, testo: String, sel: Boolean, onClick: () -> Unit) {
    // A selected choice gets an accent fill and border with accentInk text; otherwise card2 with
    // the normal border.
    val sh = RoundedCornerShape(12.dp)
    Box(
        modifier = modifier.clip(sh).background(if (sel) accent else card2)
            .border(1.dp, if (sel) accent else borderCol, sh)
            .clickable(onClick = onClick).padding(vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) { Text(testo, color = if (sel) accentInk else textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1) }
}

/**
 * An unlock-method tile, with the icon above the label; when selected it gets a faint accent
 * background, an accent border and an accent icon.
 */
@Composable
internal fun Metodo(modifier: Modifier, icona: ImageVector, testo: String, sel: Boolean, onClick: () -> Unit) {
    val sh = RoundedCornerShape(14.dp)
    Column(
        modifier = modifier.clip(sh)
            .background(if (sel) accent.copy(alpha = 0.14f) else card)
            .border(1.dp, if (sel) accent else borderCol, sh)
            .clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Icon(icona, null, Modifier.width(22.dp), tint = if (sel) accent else text2)
        Text(testo, color = if (sel) textPrimary else text2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/**
 * A preset row. The title joins name and claim through "im.presetTitle" unless the claim is empty,
 * and the check icon appears only when the row is selected.
 */
@Composable
private fun PresetRow(nome: String, claim: String, cosa: String, on: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .background(if (on) Color(0x14A594FF)else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                if (claim.isEmpty()) nome else tr("im.presetTitle", nome, claim),
                color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(cosa, Modifier.padding(top = 2.dp), color = text2, fontSize = 12.5.sp)
        }
        if (on) {
            Spacer(Modifier.width(8.dp))
            Icon(Icons.Default.Check, null, Modifier.width(20.dp), tint = accent)
        }
    }
}

/**
 * A row for the trusted person. A null name shows the "pf.nonImpostato" text, and the sub line is
 * drawn only when it is non-null.
 */
@Composable
internal fun GaranteRow(name: String?, sub: String?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Quadrato card2 con icona persona.
        Box(
            Modifier.width(34.dp).height(34.dp).clip(RoundedCornerShape(9.dp)).background(
                card2
            ), contentAlignment = Alignment.Center,
        ) { Icon(Icons.Default.Group, null, Modifier.width(18.dp), tint = teal) }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(
                tr("ttl.garante"), color = textPrimary, fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            sub?.let { Text(it, color = text2, fontSize = 12.5.sp) }
        }
        Text(name ?: tr("pf.nonImpostato"), color = text2, fontSize = 13.sp)
        Spacer(Modifier.width(6.dp))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.width(18.dp), tint = text3)
    }
}

/** Data/ora da una stringa ISO, col pattern tradotto "im.whenPattern"; null se non leggibile. */
internal fun whenText(iso: String?): String? {
    // An unreadable or null ISO string returns null before any formatting is done.
    val ms = LocalStore.parseIso(iso) ?: return null
    // The pattern and the locale follow the current language, and a new formatter is built on
    // every call.
    return SimpleDateFormat(tr("im.whenPattern"), Locale(I18n.lang)).format(Date(ms))
}

/** Tratto verticale tra una tappa e la successiva; acceso (accento) se la tappa è in corso. */
@Composable
internal fun StageConnector(on: Boolean, side: Modifier = Modifier) {
    // The side modifier is applied before the fixed 20dp start padding, so the two add up; the
    // setup branch passes 14dp and gets 34dp in total.
    Box(side.padding(start = 20.dp).width(2.dp).height(14.dp).background(if (on) accent else borderCol))
}
