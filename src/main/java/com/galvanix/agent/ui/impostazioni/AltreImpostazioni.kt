/*
 * Builds three settings screens with Compose: goals, guardian and health. Each is a LazyColumn
 * with the same content padding. The goals and guardian screens read StateFlows from ImpViewModel.
 * The health screen polls the repository's health endpoint for connection status and sums up
 * permission entries. Cards receive State objects rather than plain values, so each card reads the
 * current value inside its own item.
 */
package com.galvanix.agent.ui.impostazioni

import com.galvanix.agent.ui.components.CardBox
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.Offline
import com.galvanix.agent.ui.components.ToggleSwitch
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.delay

/**
 * Built again on every call. The extra bottom padding keeps the last item clear of the list's
 * lower edge.
 */
private fun pad() = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 20.dp)

// ---- OBIETTIVI ------------------------------------------------------------

@Composable
fun ObiettiviScreen(model: ImpViewModel = viewModel()) {
    // The State is kept as well as its delegated value. The value chooses which items exist, and
    // the State itself goes to ConditionsList.
    val conditionsState = model.conditions.collectAsStateWithLifecycle()
    val conditions by conditionsState

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = pad(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item(content = AltreImpostazioniLambdas.obiettiviHeader)
        // An empty list shows only the note item, so ConditionsList never receives zero
        // conditions.
        if (conditions.isEmpty()) {
            item(content = AltreImpostazioniLambdas.nessunObiettivoNote)
        } else {
            item { ConditionsList(conditionsState) }
        }
        item(content = AltreImpostazioniLambdas.modificaInArrivoNote)
    }
}

// ---- GARANTE --------------------------------------------------------------

@Composable
fun GaranteScreen(model: ImpViewModel = viewModel()) {
    val guardianState = model.guardian.collectAsStateWithLifecycle()
    val linkState = model.guardianLink.collectAsStateWithLifecycle()
    val busyState = model.busy.collectAsStateWithLifecycle()
    val guardian by guardianState
    val link by linkState

    // Form fields survive recomposition but start over whenever the screen enters composition
    // again. Both permissions start enabled.
    val name = remember { mutableStateOf("") }
    val canUnlock = remember { mutableStateOf(true) }
    val canApprove = remember { mutableStateOf(true) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = pad(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item(content = AltreImpostazioniLambdas.garanteStatoHeader)
        item { GaranteScreenGuardianCard(guardianState) }
        // The link header, link card and copy button appear only together, while a link exists.
        if (link != null) {
            item(content = AltreImpostazioniLambdas.garanteLinkHeader)
            item { GaranteScreenLinkCard(linkState) }
            item { GaranteScreenCopyLinkButton(linkState) }
        }
        item { GaranteScreenSectionTitle(guardianState) }
        item {
            NameField(name)
        }
        item {
            CardBox { GaranteScreenPermissionsCard(canUnlock, canApprove) }
        }
        item {
            // The button gets the same MutableState holders the field and toggles write to, so it
            // reads the user's current choices when pressed.
            AddGuardianButton(busyState, name, canUnlock, canApprove, model)
        }
        // The remove action is offered only while a guardian is set.
        if (guardian != null) {
            item { RemoveGuardian(model) }
        }
        item(content = AltreImpostazioniLambdas.garanteCosEHeader)
        item(content = AltreImpostazioniLambdas.garanteCosENote)
    }
}

/**
 * The title takes all free width through weight(1f), which pushes the switch to the right edge of
 * the row.
 */
@Composable
internal fun TogRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        ToggleSwitch(checked, onChange)
    }
}

// ---- SALUTE ---------------------------------------------------------------

@Composable
fun SaluteScreen(onOpen: (String) -> Unit = {}) {
    val ctx = LocalContext.current
    // Remembered so the repository lookup is not repeated on every recomposition.
    val repo = remember { BlockerRepository.get(ctx) }

    val voci = rememberPermessi()
    // Only non-optional entries count toward the badge. With three required entries and one not
    // granted, tutte is false and mancanti is 1. With no required entries, all() returns true and
    // the count is 0.
    val base = voci.filter { !it.optional }
    val tutte = base.all { it.ok }
    val mancanti = base.count { !it.ok }

    // Ping periodico per mostrare lo stato del collegamento
    val connessoState = remember { mutableStateOf<Boolean?>(null) }
    var connesso by connessoState
    // The Unit key starts the loop once per time the screen enters composition. Leaving
    // composition cancels it, even during the delay.
    LaunchedEffect(Unit) {
        while (true) {
            // Connected only when the check reached the server: on a network error fetch marks the
            // app offline and hands back the cached body. Until the first check returns, connesso
            // stays null, meaning not yet known.
            connesso = repo.fetch("/health") != null && !Offline.attivo.value
            // The next check comes 8 seconds after the previous one finished, so slow fetches
            // stretch the interval.
            delay(8000)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = pad(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item(content = AltreImpostazioniLambdas.saluteConnessioneHeader)
        // The null value from before the first check reaches the card, which must handle the
        // unknown state.
        item { SaluteConnectionCard(connessoState) }
        item(content = AltreImpostazioniLambdas.salutePermessiHeader)
        item { PermessiCard(voci) }
        item { ShieldBadgeItem(tutte, mancanti, onOpen) }
    }
}
