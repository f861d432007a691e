/*
 * Shows two sections: apps already on the whitelist, then installed apps that are in no list yet.
 * Each row's button removes or adds the app through the view model. The lists are rebuilt on each
 * recomposition from two state flows, so after an add or remove the app moves to the other section
 * as soon as the flows emit.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.IconAvatar
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

/** Whitelist: app in whitelist e app installate non ancora in lista. Tap = rimuovi/aggiungi. */
@Composable
fun WhitelistScreen(vm: WhitelistViewModel = viewModel()) {
    // Collection pauses while the lifecycle is below STARTED, and each new emission recomposes the
    // screen.
    val apps by vm.apps.collectAsStateWithLifecycle()
    val installed by vm.installed.collectAsStateWithLifecycle()
    val white = apps.filter { it.listType == "whitelist" }
    // Built from every entry, whatever its listType, so an installed app present under any other
    // list type appears in neither section.
    val listed = apps.map { packageId -> packageId.packageId }.toSet()
    val pickable = installed.filter { app -> app.packageId !in listed }
    // Whitelist entries take their icon from here, so an app that is not installed gets a null
    // icon; on duplicate packageIds the last one wins.
    val iconByPkg = installed.associate { it.packageId to it.icon }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(content = semprePermesseHeader)
        item {
            Text(tr("wl.helper"), style = MaterialTheme.typography.bodySmall.copy(color = text2), modifier = Modifier.padding(bottom = 4.dp))
        }
        // With no whitelist entries, a single note replaces the rows.
        if (white.isEmpty()) {
            item(content = nessunaWhitelistNote)
        } else {
            // Stable id keys let the lazy list keep each row's state when entries are added or
            // removed.
            items(white, key = { it.id }) { w ->
                AppRow(name = w.name, icon = iconByPkg[w.packageId], inWhitelist = true,
                       onAction = { vm.remove(w.id) })
            }
        }
        item(content = appInstallateHeader)
        // Keys must be unique, so each packageId must appear only once in installed.
        items(pickable, key = { it.packageId }) { it2 ->
            AppRow(name = it2.label.ifBlank { it2.packageId }, icon = it2.icon, inWhitelist = false,
                   onAction = { vm.add(it2.packageId, it2.label) })
        }
    }
}

@Composable
private fun AppRow(name: String, icon: String?, inWhitelist: Boolean, onAction: () -> Unit) {
    CardBox {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            IconAvatar(icon, name)
            Spacer(Modifier.width(12.dp))
            // The weight gives the name all the width left over, so the button stays at the row's
            // end and long names are cut with an ellipsis.
            Text(name, Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                color = textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            IconButton(onClick = onAction) {
                // Close and Add both serve as the icon and as the content description for
                // accessibility.
                if (inWhitelist) Icon(Icons.Default.Close, tr("act.togli"), tint = text2)
                else Icon(Icons.Default.Add, tr("act.aggiungi"), tint = accent)
            }
        }
    }
}
