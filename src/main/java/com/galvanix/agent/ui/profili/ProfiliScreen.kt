/*
 * Shows the user's blocking profiles and lets them create and delete them, using a backend reached
 * through BlockerRepository. Every profile list is fetched from the "/profiles" endpoint and
 * turned into ProfileUi rows by parseProfiles. ProfilePicker loads that list once and offers
 * pill-shaped chips for choosing a profile, with null meaning all. ProfiliScreen keeps its form
 * state and a reload counter in remembered state. A successful save or any delete bumps the
 * counter, which restarts the fetch effect, so the list on screen follows the server after each
 * change.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.AppField
import com.galvanix.agent.ui.components.Badge
import com.galvanix.agent.ui.components.Card
import com.galvanix.agent.ui.components.GhostButton
import com.galvanix.agent.ui.components.IconTile
import com.galvanix.agent.ui.components.Icons
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.components.Tone
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses as all or nothing: a null body is read as "[]", and any failure, such as a non-array body
 * or an element that is not an object, gives an empty list rather than the entries before the bad
 * one. Missing "id" or "name" become "" through optString.
 */
fun parseProfiles(body: String?): List<ProfileUi> = try {
    val arr = JSONArray(body ?: "[]")
    (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        // A missing key, or one that is not an array, gives an empty list; elements that are not
        // strings are converted with optString, so [1, "a"] becomes ["1", "a"].
        fun strArr(key: String): List<String> {
            val a = o.optJSONArray(key) ?: return emptyList()
            return (0 until a.length()).map { a.optString(it) }
        }
        ProfileUi(o.optString("id"), o.optString("name"), strArr("apps"), strArr("sites"), strArr("keywords"))
    }
} catch (_: Exception) { emptyList() }

// Selettore profili
@Composable
fun ProfilePicker(selected: String?, onSelect: (String?) -> Unit) {
    val ctx = LocalContext.current
    // Remembered so the repository lookup runs once per composition entry and not on every
    // recomposition.
    val repo = remember { BlockerRepository.get(ctx) }
    val profiles = remember { mutableStateOf<List<ProfileUi>>(emptyList()) }
    // Keyed on Unit, so the fetch runs only when the picker enters composition; profiles created
    // while it stays on screen do not appear until it is composed again.
    LaunchedEffect(Unit) { profiles.value = parseProfiles(repo.fetch("/profiles")) }
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The first chip stands for null, so it is highlighted exactly when no profile id is
        // selected.
        Chip(tr("pro.tutto"), selected == null) { onSelect(null) }
        // Highlighting compares ids, not names, so two profiles with the same name stay distinct.
        profiles.value.forEach { p -> Chip(p.name, selected == p.id) { onSelect(p.id) } }
    }
    // Also shown while the first fetch is still pending, and when the fetch or the parse fails,
    // because each of these leaves the list empty.
    if (profiles.value.isEmpty()) Muted(tr("pro.nessunoPicker"))
}

/**
 * Pill-shaped toggle: a 999.dp radius is larger than any chip height, so the ends are fully round.
 * Clip comes before background so the fill is rounded, and clickable comes before padding so the
 * padded area also takes taps.
 */
@Composable
internal fun Chip(label: String, on: Boolean, onClick: () -> Unit) {
    Text(
        label,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (on) accent.copy(alpha = 0.18f) else card)
            .border(1.dp, if (on) accent else borderCol, RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (on) textPrimary else text2,
        fontSize = 13.sp,
        fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal
    )
}

// Splits on commas, newlines and single spaces and then drops empty pieces, so "a.com,
// b.com\nc" gives [a.com, b.com, c]; a keyword with a space, such as "x y", becomes two
// entries.
internal fun csv(s: String) = s.split(",", "\n", " ").map { it.trim() }.filter { it.isNotEmpty() }

@Composable
fun ProfiliScreen() {
    val ctx = LocalContext.current
    val repo = remember { BlockerRepository.get(ctx) }
    val scope = rememberCoroutineScope()
    // Installed apps are observed with lifecycle awareness. They supply both the labels for saved
    // package names and the chips in the app selection row.
    val installed by repo.installedApps().collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { repo.loadInstalledApps(ctx); repo.enrichInstalledAppsFromServer() }

    val profiles = remember { mutableStateOf<List<ProfileUi>>(emptyList()) }
    // Counter whose only job is to be a LaunchedEffect key; incrementing it cancels any running
    // fetch and starts a new one.
    val reloadKey = remember { mutableIntStateOf(0) }
    val name = remember { mutableStateOf("") }
    val sites = remember { mutableStateOf("") }
    val keywords = remember { mutableStateOf("") }
    val appsSel = remember { mutableStateOf(setOf<String>()) }
    val msg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }

    // Runs on first composition and again after every reloadKey change, replacing the whole list
    // with the server's current answer.
    LaunchedEffect(reloadKey.intValue) { profiles.value = parseProfiles(repo.fetch("/profiles")) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp, 4.dp, 16.dp, 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // ===== Cosa sono + come usarli =====
        item {
            Card(tone = Tone.ACCENT) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(tr("pro.iCosa"), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Muted(tr("pro.desc1"))
                    Muted(tr("pro.desc2"))
                    Muted(tr("pro.desc3"))
                    Muted(tr("pro.desc4"))
                }
            }
        }
        item {
            Badge(tone = Tone.MUTED) {
                Text(
                    tr("pro.come"),
                    color = text2,
                    fontSize = 12.sp
                )
            }
        }

        // Elenco esistenti
        if (profiles.value.isEmpty()) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            tr("pro.nessuno"),
                            color = text2, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                        )
                        Muted(tr("pro.nessunoHint"))
                    }
                }
            }
        }
        // LazyColumn needs each key to be unique, so every profile id in the list must be
        // distinct.
        items(profiles.value, key = { it.id }) { p ->
            Card(Modifier.fillMaxWidth(), tone = Tone.DEFAULT) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        p.name,
                        color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold
                    )
                    if (p.apps.isNotEmpty()) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            IconTile(Icons.App, Tone.MUTED, size = 30.dp)
                            // Maps each package name to the label of the installed app; if the app
                            // is no longer installed, the raw package name is shown.
                            Muted("${tr("pro.app")}: " + p.apps.joinToString(", ") { pkg -> installed.find { it.packageId == pkg }?.label ?: pkg })
                        }
                    }
                    if (p.sites.isNotEmpty()) Muted("${tr("pro.siti")}: " + p.sites.joinToString(", "))
                    if (p.keywords.isNotEmpty()) Muted("${tr("pro.parole")}: " + p.keywords.joinToString(", "))
                    GhostButton(tr("act.elimina"), onClick = {
                        scope.launch {
                            // A delete failure is reported with the generic network error text.
                            msg.value = if (repo.callApi("/profiles/${p.id}", "DELETE")) tr("pro.eliminato") else tr("errore.rete")
                            // Reloads whether or not the delete succeeded, so the list shows what
                            // the server holds.
                            reloadKey.intValue++
                        }
                    })
                }
            }
        }

        // ===== Nuovo profilo =====
        item {
            Text(tr("pro.nuovo"), color = text2, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
        }
        item {
            Card {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    AppField(tr("pro.campoNome"), tr("pro.placeNome"), name.value, { name.value = it })

                    Text(tr("pro.appInstallate"), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Keyed by package name so a chip keeps its identity when the installed
                        // list changes.
                        items(installed, key = { it.packageId }) { app ->
                            val selected = app.packageId in appsSel.value
                            Text(
                                app.label,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(if (selected) accent.copy(alpha = 0.2f) else card)
                                    .border(1.dp, if (selected) accent else borderCol, RoundedCornerShape(999.dp))
                                    .clickable {
                                        // Toggles membership by building a new immutable set, so
                                        // the state write is seen and the row recomposes.
                                        appsSel.value = if (selected) appsSel.value - app.packageId else appsSel.value + app.packageId
                                    }
                                    .padding(horizontal = 12.dp, vertical = 7.dp),
                                color = if (selected) textPrimary else text2, fontSize = 12.sp
                            )
                        }
                    }

                    AppField(tr("pro.siti"), "facebook.com, twitter.com", sites.value, { sites.value = it })
                    AppField(tr("pro.parole"), "casino, gambling", keywords.value, { keywords.value = it })

                    // A blank name stops the save and shows a hint; no request is sent.
                    PrimaryButton(tr("pro.salvaBtn"), loading = busy.value, onClick = {
                        if (name.value.isBlank()) msg.value = tr("pro.serveNome")
                        else {
                            // busy drives the button's loading state until the request finishes,
                            // and the old message is cleared before the new result arrives.
                            busy.value = true; msg.value = null
                            // Built synchronously at click time, so the payload reflects the field
                            // values at that moment even if they are edited during the request. It
                            // carries no id.
                            val payload = JSONObject().apply {
                                put("name", name.value.trim())
                                put("apps", org.json.JSONArray(appsSel.value.toList()))
                                put("sites", org.json.JSONArray(csv(sites.value)))
                                put("keywords", org.json.JSONArray(csv(keywords.value)))
                            }
                            scope.launch {
                                val ok = repo.callApi("/profiles", "POST", payload.toString())
                                // Reset on both outcomes so the button never stays in its loading
                                // state.
                                busy.value = false
                                msg.value = if (ok) tr("pro.salvato") else tr("errore.rete")
                                if (ok) {
                                    // The form is cleared only after success, so after a failure
                                    // the user's input is still there for a retry.
                                    name.value = ""; sites.value = ""; keywords.value = ""; appsSel.value = emptySet()
                                    reloadKey.intValue++
                                }
                            }
                        }
                    })
                }
            }
        }
        // The status message sits as the last list item and stays until a later save attempt or
        // delete replaces it.
        msg.value?.let { item { Muted(it) } }
    }
}
