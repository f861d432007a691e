/*
 * Renders one profile card with its name, a localized count summary, the names of its apps, sites
 * and keywords, and a delete link. Deleting launches repo.delete on the given scope with the
 * profile's path. When the call returns, msg gets a success or failure text and reload is
 * incremented so the caller can refetch.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.data.InstalledAppEntity
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.ProfileCardContent(
    ui: ProfileUi,
    installed: State<List<InstalledAppEntity>>,
    scope: CoroutineScope,
    repo: BlockerRepository,
    msg: MutableState<String>,
    reload: MutableIntState,
) {
    Column(Modifier.fillMaxWidth().padding(14.dp)) {
        Text(ui.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Show the installed app label when available, otherwise the package id
        val appLabels = ui.apps.map { id ->
            installed.value.firstOrNull { it.packageId == id }?.label?.takeIf { it.isNotBlank() } ?: id
        }
        // Counts come from the raw lists, so an app with no installed entry is still counted.
        Text(
            tr("pro.riepilogo", ui.apps.size, ui.sites.size, ui.keywords.size),
            color = text2, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp)
        )
        // Keywords alone do not show the list, so a profile with only keywords shows just the
        // summary.
        if (appLabels.isNotEmpty() || ui.sites.isNotEmpty()) {
            // For example, the label Mail, the site example.org and the keyword news give Mail ·
            // example.org · "news".
            val tutteNomi = (appLabels + ui.sites + ui.keywords.map { "\"$it\"" }).joinToString(" · ")
            Text(tutteNomi, color = text2, fontSize = 12.sp, maxLines = 3,
                modifier = Modifier.padding(top = 6.dp))
        }
        // reload is bumped whether the delete succeeded or failed, so the list refetches in both
        // cases.
        Text(
            tr("pro.elimina"), color = red, fontSize = 12.5.sp,
            modifier = Modifier.padding(top = 10.dp)
                .clickable { scope.launch { repo.delete("/profiles/${ui.id}")
                    .let { msg.value = if (it) tr("pro.eliminato") else tr("pro.nonEliminabile"); reload.value++ } } }
        )
    }
}
