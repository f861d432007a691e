/*
 * Shows an update card whose click starts an update check in a coroutine and reports the result as
 * a translated message. updBusy and updMsg belong to the caller: the click sets busy and a
 * "searching" message, then the coroutine maps the UpdateResult to text, opening a follow-up
 * screen for some outcomes, and finally writes the message and clears busy.
 */
package com.galvanix.agent.ui.impostazioni

import com.galvanix.agent.ui.components.BadgeRow
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galvanix.agent.AppUpdates
import com.galvanix.agent.UpdateResult
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun UpdateItem(updBusy: MutableState<Boolean>, scope: CoroutineScope, updMsg: MutableState<String?>, ctx: Context) {
    CardBox{
        // While busy, the row shows an ellipsis and ignores clicks, so only one check runs at a
        // time.
        BadgeRow(Icons.Default.SystemUpdate, accent, tr("pf.aggiorna"),
            value = if (updBusy.value) "…" else tr("imp.versione", "0.37"),
            onClick = {
                if (updBusy.value) return@BadgeRow
                updBusy.value = true; updMsg.value = tr("pf.aggCerco")
                scope.launch {
                    val r = AppUpdates.checkAndInstall(ctx)
                    val msg = when (r) {
                        is UpdateResult.UpToDate -> tr("pf.aggUltima", r.current)
                        is UpdateResult.Installing -> tr("pf.aggInstallo", r.version)
                        is UpdateResult.Confirm -> { runCatching { ctx.startActivity(r.intent) }; tr("pf.aggConferma", r.version) }
                        // Opens the system screen that allows this package to install unknown
                        // apps; runCatching swallows a failure to start it, and the message is
                        // still shown.
                        UpdateResult.NoPermission -> { runCatching { ctx.startActivity(Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }; tr("pf.aggPermesso") }
                        UpdateResult.NotEnrolled -> tr("pf.aggNonArruolato")
                        UpdateResult.BadSignature -> tr("pf.aggFirma")
                        is UpdateResult.Error -> tr("pf.aggErrore", r.message)
                        // Installato dal Play Store: l'aggiornamento va fatto da lì.
                        UpdateResult.FromStore -> { runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }; tr("pf.aggStore") }
                    }
                    // Both states are set together once the result is mapped, so the row leaves
                    // busy only when the final message is ready.
                    updMsg.value = msg; updBusy.value = false
                }
            })
    }
}
