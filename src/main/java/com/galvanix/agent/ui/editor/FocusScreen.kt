/*
 * Lets the user start a timed focus block by choosing a preset or a typed duration and an optional
 * profile, then sends it to the repository. The selected index into FOCUS_PRESETS decides the
 * minutes, and the typed text counts only when the chosen preset has 0 minutes. Pressing the
 * button posts the minutes and any profile id, refreshes the repository, then calls onDone.
 * RadioCard draws each preset row.
 */
package com.galvanix.agent.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.profili.ProfilePicker
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.border2
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

import kotlinx.coroutines.launch

import org.json.JSONObject

@Composable
fun FocusScreen(onDone: () -> Unit) {
    val ctx = LocalContext.current
    // The repository is looked up once and kept across recompositions, not fetched on every
    // redraw.
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    // The index starts at 1, which is the 25-minute preset, so reordering FOCUS_PRESETS changes
    // the default.
    var sel by remember { mutableIntStateOf(1) }
    // The custom minutes stay as raw text so partial edits are kept, and they are parsed only
    // while the custom preset is selected.
    var custom by remember { mutableStateOf("25") }
    // This flag is set on tap and cleared after the post and pull, which disables the button so a
    // second tap cannot start another request.
    var busy by remember { mutableStateOf(false) }
    // When this is null, no profile_id is added to the request.
    var profile by remember { mutableStateOf<String?>(null) }
    // A preset with 0 minutes means the user types a custom duration
    val min = if (FOCUS_PRESETS[sel].first == 0) (custom.toIntOrNull() ?: 0).coerceIn(0, 600) else FOCUS_PRESETS[sel].first

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(tr("fo.desc"), color = text2, fontSize = 14.sp, lineHeight = 21.sp)
        Sezione(tr("fo.durata"))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FOCUS_PRESETS.forEachIndexed { i, (_, key, sub) ->
                RadioCard(tr(key), sub, sel == i) { sel = i }
            }
        }
        // The field is hidden for fixed presets, but its text stays in state, so switching back to
        // custom restores it.
        if (FOCUS_PRESETS[sel].first == 0) {
            FieldText(custom, { custom = it }, tr("fo.minuti"), "25", numeric = true)
        }
        Sezione(tr("pro.cosaBloccare"))
        ProfilePicker(profile) { profile = it }
        // The button is enabled only when min is above 0. For example, typing "abc" gives 0 and
        // disables it, while "900" is clamped to 600.
        PrimaryButton(
            if (busy) tr("fo.avvio") else tr("fo.bloccaPer", min),
            enabled = !busy && min > 0,
            onClick = {
                busy = true
                scope.launch {
                    // This builds a body such as {"minutes":25} and adds profile_id only when a
                    // profile is picked.
                    val d = JSONObject().put("minutes", min)
                    profile?.let { d.put("profile_id", it) }
                    // The calls run in order inside the coroutine, so the pull sees the new
                    // condition before the screen is left.
                    repo.post("/conditions/focus", d.toString()); repo.pull(); busy = false; onDone()
                }
            },
        )
        Muted(tr("fo.auto"))
    }
}

/**
 * The card's border and radio dot use the accent colour only when selected.
 */
@Composable
private fun RadioCard(titolo: String, sub: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(card)
            .border(1.dp, if (selected) accent else borderCol, RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // RoundedCornerShape(50) means 50 percent corners, which turns both boxes into circles: a
        // 20dp ring with a 9dp dot.
        Box(
            Modifier.size(20.dp).clip(RoundedCornerShape(50)).border(2.dp, if (selected) accent else border2, RoundedCornerShape(50)),
            contentAlignment = Alignment.Center,
        ) { if (selected) Box(Modifier.size(9.dp).clip(RoundedCornerShape(50)).background(accent)) }
        Spacer(Modifier.size(12.dp))
        Text(titolo, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // Only the custom preset has an empty suffix, so its row shows no "· min" text.
        if (sub.isNotEmpty()) { Spacer(Modifier.size(6.dp)); Text("· $sub", color = text2, fontSize = 14.sp) }
    }
}

/**
 * Each entry holds the minutes, a translation key and a suffix label, and 0 minutes marks the
 * custom-duration entry.
 */
private val FOCUS_PRESETS = listOf(
    Triple(15, "fo.quarto", "15 min"),
    Triple(25, "fo.sessione", "25 min"),
    Triple(50, "fo.sessioneLunga", "50 min"),
    Triple(90, "fo.oraMezza", "90 min"),
    Triple(0, "fo.personalizzato", ""),
)
