package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Adjust
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.teal
import com.galvanix.agent.ui.theme.text2

// Card con le righe principali delle impostazioni: ogni riga apre la sua sotto-vista tramite onOpen
internal class ImpostazioniItem(private val onOpen: (String) -> Unit) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Draws the rows in a fixed order: blocking, snoozes, profiles, notifications, general. Each
     * row passes its own key to onOpen.
     */
    override fun invoke(item: LazyItemScope, composer: Composer, flags: Int) {
        // When the flags mark nothing as changed and the composer may skip, the earlier output is
        // kept and the body does not run.
        if ((flags and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end sit behind the same check, so every started event is closed at
            // the end of this branch.
            if (isTraceInProgress()) {
                traceEventStart(621334622, flags, -1, "com.galvanix.agent.ui.impostazioni.ImpostazioniScreen.<anonymous>.<anonymous> (ImpostazioniScreen.kt:82)")
            }
            // The card content is held as a remembered composable lambda, so CardBox can reuse it
            // across recompositions.
            CardBox(null, rememberComposableLambda(1026717695, true, { cardBox: ColumnScope, innerComposer: Composer, innerFlags: Int ->
                if ((innerFlags and 0x51) == 16 && innerComposer.skipping) {
                    innerComposer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(1026717695, innerFlags, -1, "com.galvanix.agent.ui.impostazioni.ImpostazioniScreen.<anonymous>.<anonymous>.<anonymous> (ImpostazioniScreen.kt:83)")
                    }
                    val adjust = Icons.Default.Adjust
                    val accentColor = accent
                    val bloccoTitle = tr("ttl.impBlocco")
                    // Each click handler has its own replace group. Remembered slots are read by
                    // position, so adding or reordering rows must keep one group per handler, in
                    // order.
                    innerComposer.startReplaceGroup(355012063)
                    val bloccoChanged = innerComposer.changed(onOpen)
                    val bloccoOpen = onOpen
                    var bloccoRemembered: Any? = innerComposer.rememberedValue()
                    // The handler is rebuilt only when onOpen changes or the slot is still empty.
                    // Otherwise the same instance is reused and ImpRow gets a stable click.
                    if (bloccoChanged || bloccoRemembered == Composer.Companion.Empty) {
                        // Opens the sub-view keyed "imp-blocco". The rows below follow the same
                        // pattern with their own keys.
                        bloccoRemembered = { bloccoOpen("imp-blocco") }
                        innerComposer.updateRememberedValue(bloccoRemembered)
                    }
                    val bloccoClick = bloccoRemembered as () -> Unit
                    innerComposer.endReplaceGroup()
                    ImpRow(adjust, accentColor, bloccoTitle, null, bloccoClick, innerComposer, 3072)
                    val bolt = Icons.Default.Bolt
                    val amberColor = amber
                    val rinviiTitle = tr("ttl.impRinvii")
                    innerComposer.startReplaceGroup(355015327)
                    val rinviiChanged = innerComposer.changed(onOpen)
                    val rinviiOpen = onOpen
                    var rinviiRemembered: Any? = innerComposer.rememberedValue()
                    if (rinviiChanged || rinviiRemembered == Composer.Companion.Empty) {
                        rinviiRemembered = { rinviiOpen("imp-rinvii") }
                        innerComposer.updateRememberedValue(rinviiRemembered)
                    }
                    val rinviiClick = rinviiRemembered as () -> Unit
                    innerComposer.endReplaceGroup()
                    ImpRow(bolt, amberColor, rinviiTitle, null, rinviiClick, innerComposer, 3072)
                    // Uses the same icon and colour as the blocking row. Only the title and key
                    // differ.
                    val profiliIcon = Icons.Default.Adjust
                    val profiliColor = accent
                    val profiliTitle = tr("pro.titolo")
                    innerComposer.startReplaceGroup(355018588)
                    val profiliChanged = innerComposer.changed(onOpen)
                    val profiliOpen = onOpen
                    var profiliRemembered: Any? = innerComposer.rememberedValue()
                    if (profiliChanged || profiliRemembered == Composer.Companion.Empty) {
                        profiliRemembered = { profiliOpen("profili") }
                        innerComposer.updateRememberedValue(profiliRemembered)
                    }
                    val profiliClick = profiliRemembered as () -> Unit
                    innerComposer.endReplaceGroup()
                    ImpRow(profiliIcon, profiliColor, profiliTitle, null, profiliClick, innerComposer, 3072)
                    val notifications = Icons.Default.Notifications
                    val tealColor = teal
                    val notificheTitle = tr("ad.notifiche")
                    innerComposer.startReplaceGroup(355021983)
                    val notificheChanged = innerComposer.changed(onOpen)
                    val notificheOpen = onOpen
                    var notificheRemembered: Any? = innerComposer.rememberedValue()
                    if (notificheChanged || notificheRemembered == Composer.Companion.Empty) {
                        // The notifications row opens "preferenze", not a key named after its
                        // title.
                        notificheRemembered = { notificheOpen("preferenze") }
                        innerComposer.updateRememberedValue(notificheRemembered)
                    }
                    val notificheClick = notificheRemembered as () -> Unit
                    innerComposer.endReplaceGroup()
                    ImpRow(notifications, tealColor, notificheTitle, null, notificheClick, innerComposer, 3072)
                    val settings = Icons.Default.Settings
                    val text2Color = text2
                    val generaleTitle = tr("ttl.impGenerale")
                    innerComposer.startReplaceGroup(355025441)
                    val generaleChanged = innerComposer.changed(onOpen)
                    val generaleOpen = onOpen
                    var generaleRemembered: Any? = innerComposer.rememberedValue()
                    if (generaleChanged || generaleRemembered == Composer.Companion.Empty) {
                        generaleRemembered = { generaleOpen("imp-generale") }
                        innerComposer.updateRememberedValue(generaleRemembered)
                    }
                    val generaleClick = generaleRemembered as () -> Unit
                    innerComposer.endReplaceGroup()
                    ImpRow(settings, text2Color, generaleTitle, null, generaleClick, innerComposer, 3072)
                    // Closes the trace event started for the card content.
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }, composer, 54) as Function3<ColumnScope, Composer, Int, Unit>, composer, 48, 1)
            // Closes the trace event started for this list item.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
