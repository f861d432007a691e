/*
 * Compose helpers that show string-keyed preferences from the repository's config flow and write
 * user changes back to it. rememberPrefs turns the flow into lifecycle-aware state, and the rows
 * draw only from the map they are given. A change launches savePref in a coroutine, and the new
 * value appears only once it comes back through the map.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.components.ToggleSwitch
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.launch

// Helpers condivisi dalle tab Impostazioni: preferenze e righe.

@Composable
fun rememberPrefs(): State<Map<String, String>> {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    // Until the flow first emits, the map is empty, so every row falls back to its default.
    return repo.configFlow().collectAsStateWithLifecycle(emptyMap())
}

/**
 * A missing or empty value gives def; any other value except exactly "true" reads as false, so
 * "True" gives false.
 */
fun Map<String, String>.prefBool(key: String, def: Boolean): Boolean {
    val v = this[key]
    return if (v.isNullOrEmpty()) def else this[key] == "true"
}

@Composable
fun PrefToggleRow(
    prefs: Map<String, String>,
    key: String,
    label: String,
    sub: String? = null,
    def: Boolean = false
) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    // Derived from prefs with no local state, so the switch flips only after the saved value
    // returns through the flow.
    val checked = prefs.prefBool(key, def)
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(label, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            if (sub != null) Text(sub, color = text2, fontSize = 12.5.sp,
                modifier = Modifier.padding(top = 1.dp))
        }
        // The scope is tied to this composition, so a pending save is cancelled if the row leaves
        // the screen.
        ToggleSwitch(checked) { v -> scope.launch { repo.savePref(key, v) } }
    }
}

@Composable
fun PrefSegment(
    prefs: Map<String, String>,
    key: String,
    def: String,
    opts: List<Pair<String, String>>
) {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    // An empty stored string counts as absent, as in prefBool.
    val value = prefs[key]?.takeIf { it.isNotEmpty() } ?: def
    // A value not among the options gives -1, which is raised to 0: with options a and b and
    // stored c, the first option shows as selected.
    val selected = opts.indexOfFirst { it.first == value }.coerceAtLeast(0)
    // Pairs hold the stored value first and the shown label second.
    SegmentedControl(opts.map { it.second }, selected, { i ->
        scope.launch { repo.savePref(key, opts[i].first) }
    })
}

@Composable
fun RowDivider() {
    // The 16dp inset matches the rows' horizontal padding.
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(1.dp).background(borderCol))
}
