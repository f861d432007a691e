/*
 * Shows the current period as a clickable pill whose text comes from periodLabel. Tapping it opens
 * a dropdown with four presets and a custom entry. A preset reports its key through onPreset. The
 * custom entry opens a date range dialog, and the chosen range comes back through onCustom as two
 * yyyy-MM-dd strings. The caller owns the selected period; the composable only reads api, start
 * and end, and keeps local flags for the menu and the dialog.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Etichetta del periodo (i18n). */
fun periodLabel(api: String, start: String?, end: String?): String = when (api) {
    "custom" -> when {
        // A custom period with no start yet falls back to the generic custom label.
        start == null -> tr("pe.personalizzato")
        // Only a real multi-day range is shown as two short dates; a missing end or an end equal
        // to start falls through to the single-day label.
        end != null && end != start -> "${fmtShort(start)} – ${fmtShort(end)}"
        else -> singleDayLabel(start)
    }
    "day" -> tr("pe.oggi")
    "week" -> tr("pe.settimana")
    "month" -> tr("pe.mese")
    "quarter" -> tr("pe.treMesi")
    else -> tr("pe.oggi")
}

/**
 * LocalDate.toString also yields yyyy-MM-dd, so plain string equality detects today and yesterday
 * in the device's default time zone.
 */
private fun singleDayLabel(iso: String): String = when (iso) {
    LocalDate.now().toString() -> tr("pe.oggi")
    LocalDate.now().minusDays(1).toString() -> tr("pe.ieri")
    else -> fmtShort(iso)
}

/**
 * Any parse failure, including the non-null assertion, is caught by runCatching and the input
 * string is returned unchanged.
 */
private fun fmtShort(iso: String): String = runCatching {
    // Parsing uses Locale.US so the numeric input parses whatever the UI language is, while the
    // output month abbreviation follows I18n.lang.
    val d = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(iso)!!
    SimpleDateFormat("d MMM", Locale(I18n.lang)).format(d)
}.getOrDefault(iso)

/**
 * Selettore periodo: preset (Oggi/Settimana/Mese/Ultimi 3 mesi) +
 * "Personalizzato…" che apre il date range picker (range con inizio/fine).
 */
@Composable
fun PeriodPicker(
    api: String,
    start: String?,
    end: String?,
    onPreset: (String) -> Unit,
    onCustom: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // open drives the dropdown and range shows the dialog; both are local and reset when
    // PeriodPicker leaves composition.
    var open by remember { mutableStateOf(false) }
    var range by remember { mutableStateOf(false) }
    Box(modifier) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(11.dp))
                .background(card2)
                .border(1.dp, borderCol, RoundedCornerShape(11.dp))
                .clickable { open = true }
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Default.CalendarMonth, tr("pe.selezionaPeriodo"), Modifier.width(18.dp), tint = accent)
            Spacer(Modifier.width(7.dp))
            Text(
                text = periodLabel(api, start, end),
                color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
            Icon(Icons.Default.ArrowDropDown, null, Modifier.width(18.dp), tint = text2)
        }

        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The keys are the same api strings that periodLabel matches, so once the caller
            // passes a key back the pill shows the matching label.
            listOf("day" to tr("pe.oggi"), "week" to tr("pe.settimana"), "month" to tr("pe.mese"),
                "quarter" to tr("pe.treMesi")).forEach { (key, label) ->
                DropdownMenuItem(text = { Text(label) }, onClick = { open = false; onPreset(key) })
            }
            // The menu closes before the dialog opens, so only one overlay is visible at a time.
            DropdownMenuItem(text = { Text(tr("pe.personalizzato")) }, onClick = { open = false; range = true })
        }
    }

    if (range) {
        // onPick hides the dialog before forwarding the range, so a successful pick and a dismiss
        // both leave range false.
        RangeDialog(
            onDismiss = { range = false },
            onPick = { s, e -> range = false; onCustom(s, e) },
        )
    }
}

/** Date range picker (inizio/fine). Conferma abilitata solo se inizio scelto. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RangeDialog(onDismiss: () -> Unit, onPick: (String, String) -> Unit) {
    // The state lives inside the dialog, which leaves composition when range is false, so each
    // opening starts with an empty selection.
    val st = rememberDateRangePickerState()
    // Il picker emette l'epoch UTC del giorno a mezzanotte UTC: formattiamo in UTC
    // (immune al fuso).
    val fmt = remember {
        // Without UTC, a midnight-UTC value formatted in a zone west of UTC would come out as the
        // previous calendar day.
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
    // Recomputed on every recomposition, so the confirm button becomes enabled as soon as a start
    // day is tapped.
    val can = st.selectedStartDateMillis != null

    // When no end is chosen, both strings equal the start, and periodLabel then shows a single
    // day; minOf and maxOf keep the first argument no later than the second.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val s = st.selectedStartDateMillis ?: return@TextButton
                    val e = st.selectedEndDateMillis ?: s   // un solo giorno se finestra chiusa
                    onPick(fmt.format(Date(minOf(s, e))), fmt.format(Date(maxOf(s, e))))
                },
                enabled = can,
            ) { Text(tr("pe.applica")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annulla") } },
    ) {
        // The height cap keeps the picker inside the dialog so the buttons stay on screen.
        DateRangePicker(
            state = st,
            modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp),
            title = {
                Text(
                    tr("pe.selezionaIntervallo"),
                    Modifier.padding(start = 24.dp, top = 12.dp),
                    color = text2, fontSize = 13.sp,
                )
            },
        )
    }
}
