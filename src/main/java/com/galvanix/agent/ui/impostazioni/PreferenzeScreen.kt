/*
 * Renders the notification preferences screen as a lazy list of cards. Current values come from
 * the map returned by rememberPrefs, and changes are written through BlockerRepository. Toggle
 * rows receive that map together with a key and a default. The quiet-hours and reminder-time
 * fields hold local editable text that is reseeded when the stored value changes, and is persisted
 * only when the matching button is pressed. The goal reminder section also updates Config and
 * reschedules GoalReminder before writing to the repository.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.Config
import com.galvanix.agent.GoalReminder
import com.galvanix.agent.NotificationCounterService
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.ToggleSwitch
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.launch

@Composable
fun PreferenzeScreen() {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val prefs by rememberPrefs()

    // Keying remember on the stored value resets the field text whenever the saved pref changes,
    // discarding unsaved edits; a missing pref starts the field as an empty string.
    val qFrom = remember(prefs["quiet_from"]) { mutableStateOf(prefs["quiet_from"] ?: "") }
    val qTo = remember(prefs["quiet_to"]) { mutableStateOf(prefs["quiet_to"] ?: "") }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { CardBox {
            PrefToggleRow(prefs, "notify_usage", tr("pr.avvisiLimite"), tr("pr.avvisiLimiteSub"), true)
            RowDivider()
            PrefToggleRow(prefs, "notify_blocks", tr("pr.avvioBlocco"), tr("pr.avvioBloccoSub"), true)
            RowDivider()
            PrefToggleRow(prefs, "notify_weekly", tr("pr.riepilogo"), tr("pr.riepilogoSub"), false)
        } }
        item(content = duranteBlocchiHeader())
        item { CardBox {
            PrefToggleRow(prefs, "silence_in_blocks", tr("pr.silenzia"), tr("pr.silenziaSub"), false)
        } }
        item {
            // Because remember has no keys, the permission is checked once and not re-checked
            // while this item stays composed, even if access changes meanwhile.
            val granted = remember { NotificationCounterService.hasPermission(ctx) }
            Muted(if (granted) tr("pr.notifConcesso") else tr("pr.notifRichiesto"))
        }

        item(content = promemoriaHeader())
        item { GoalReminderSection(prefs) }

        item(content = nonDisturbareHeader())
        item { CardBox { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(tr("pr.nonDisturbareDesc"), color = text2, fontSize = 12.5.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                FieldText(qFrom.value, { qFrom.value = it }, tr("gen.da"), "22:00", modifier = Modifier.weight(1f))
                FieldText(qTo.value, { qTo.value = it }, tr("gen.a"), "08:00", modifier = Modifier.weight(1f))
            }
            // Values are trimmed but not otherwise checked; quiet_from is written before quiet_to
            // in one coroutine tied to this screen's composition.
            PrimaryButton(tr("pr.salvaFascia"), onClick = {
                scope.launch { repo.savePref("quiet_from", qFrom.value.trim()); repo.savePref("quiet_to", qTo.value.trim()) }
            })
        } } }
    }
}

/**
 * Shows the daily goal reminder switch and, only when it is on, an editable time with its own save
 * button, using the same persistence path for both.
 */
@Composable
private fun GoalReminderSection(prefs: Map<String, String>) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    val enabled = prefs.prefBool("goal_reminder", false)
    // A missing or blank stored time falls back to "20:00", so the field never starts empty.
    val time = remember(prefs["goal_reminder_time"]) { mutableStateOf(prefs["goal_reminder_time"]?.takeIf { it.isNotBlank() } ?: "20:00") }
    // Config and GoalReminder are updated synchronously before the repository write is launched,
    // so the schedule reflects the choice even if that coroutine does not finish.
    fun save(on: Boolean, hhmm: String) {
        Config.setGoalReminder(ctx, on, hhmm)
        GoalReminder.reschedule(ctx, on, hhmm)
        scope.launch { repo.savePref("goal_reminder", on); repo.savePref("goal_reminder_time", hhmm) }
    }
    CardBox {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(tr("pr.promemoriaGiorn"), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(tr("pr.promemoriaGiornSub"), color = text2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 1.dp))
            }
            // Toggling passes the field text untrimmed, so " 21:30" is saved as-is here, whereas
            // the button below trims it to "21:30".
            ToggleSwitch(enabled, { save(it, time.value) })
        }
        // The switch state comes from prefs rather than from local state, so this section appears
        // or disappears according to the stored value.
        if (enabled) {
            RowDivider()
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                FieldText(time.value, { time.value = it }, tr("pr.orarioPromemoria"), "20:00")
                // Saving the time always passes true, keeping the reminder enabled.
                PrimaryButton(tr("pr.salvaOrario"), onClick = { save(true, time.value.trim()) })
            }
        }
    }
}
