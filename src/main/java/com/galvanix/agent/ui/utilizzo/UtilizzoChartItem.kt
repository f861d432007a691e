/*
 * Draws the chart box as a lazy-list item, showing either hourly bars or one bar per day depending
 * on vistaGiorno. The bar selection lives in the shared states selHour and selGiorno, where -1
 * means nothing is selected. The reset action, the view switch and a second tap on a selected bar
 * all set the selection back to -1. The value of sortKey picks the metric: 1 is opens, 2 is
 * notifications, and any other value is minutes. Per-device bar segments are coloured through
 * colDev.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.galvanix.agent.ui.components.GraficoBarre
import com.galvanix.agent.ui.components.RiquadroGrafico
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.components.barreDa
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.deviceColorOf

/**
 * Riquadro grafico come item di lista: titolo con reset della selezione e,
 * con più giorni, selettore di vista; corpo = grafico a barre (ore o giorni).
 */
internal class UtilizzoChartItem(
    private val devices: State<List<UtilizzoViewModel.Dev>>,
    private val quando: String,
    private val giorno: UtilizzoViewModel.GiornoUso?,
    private val ora: Int,
    private val selHour: MutableState<Int>,
    private val selGiorno: MutableState<Int>,
    private val piuGiorni: Boolean,
    private val sortKey: MutableState<Int>,
    private val vistaGiorno: MutableState<Boolean>,
    private val giorni: State<List<UtilizzoViewModel.GiornoUso>>,
    private val hourlyOpens: State<List<Int>>,
    private val hourlyNotif: State<List<Int>>,
    private val hourly: State<List<Int>>,
    private val orePerDev: State<Map<String, List<List<Int>>>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Colore del dispositivo; senza piattaforma nota la si deduce dal prefisso dell'hash.
        val colDev = remember(devices) {
            { h: String ->
                val platform = devices.value.firstOrNull { it.hash == h }?.platform
                    ?: if (h.startsWith("win-")) "windows" else "android"
                deviceColorOf(h, platform)
            }
        }
        // The lambda reads sortKey.value each time it is called, so it is remembered without keys
        // and still follows metric changes. For example, ms = 150000 gives 2 minutes, because the
        // division is integer division.
        val metricaG = remember {
            { g: UtilizzoViewModel.GiornoUso ->
                when (sortKey.value) {
                    1 -> g.opens
                    2 -> g.notif
                    else -> (g.ms / 60000).toInt()
                }
            }
        }
        // The reset option counts as active when a day was passed in or ora is 0 or more.
        RiquadroGrafico(
            quando = quando,
            scelto = giorno != null || ora >= 0,
            onAzzera = remember(selHour, selGiorno) { { selHour.value = -1; selGiorno.value = -1 } },
            sinistra = if (piuGiorni) ({
                // Switching the view clears both selections, because a selected index means a day
                // in one view and an hour in the other.
                SegmentedControl(
                    options = listOf(tr("ut.barre"), tr("ut.linee")),
                    selected = if (vistaGiorno.value) 1 else 0,
                    onSelect = { vistaGiorno.value = (it == 1); selHour.value = -1; selGiorno.value = -1 },
                    modifier = Modifier.testTag("UT_VIEW"),
                )
            }) else null,
        ) {
            if (vistaGiorno.value) {
                val total = giorni.value.map { metricaG(it) }
                // Segmentazione per dispositivo solo in modalità Minuti.
                val perDev = if (sortKey.value == 0)
                    // Device hashes are collected from all days, deduplicated and sorted, so
                    // segment order and colours stay stable. A day with no entry for a device adds
                    // 0 for it.
                    giorni.value.flatMap { it.perDev.keys }.distinct().sorted()
                        .map { h -> colDev(h) to giorni.value.map { g ->
                            ((g.perDev[h] ?: 0L) / 60000).toInt() } }
                else emptyList()
                // The second argument to giornoBreve is true only when more than seven days are
                // shown.
                GraficoBarre(
                    barre = barreDa(total, perDev),
                    sel = selGiorno.value,
                    onSel = remember(selGiorno) { { d -> selGiorno.value = if (selGiorno.value == d) -1 else d } },
                    etichette = giorni.value.map { giornoBreve(it.day, giorni.value.size > 7) },
                )
            } else {
                val total = when (sortKey.value) {
                    1 -> hourlyOpens.value
                    2 -> hourlyNotif.value
                    else -> hourly.value
                }
                // Entries are sorted by hash for a stable order. Each entry's list is indexed by
                // sortKey clamped to 0..2, so sortKey 5 reads index 2. Unlike the day view, this
                // view splits bars by device for every metric.
                val perDev = orePerDev.value.entries
                    .sortedBy { it.key }
                    .map { (h, metricce) -> colDev(h) to metricce[sortKey.value.coerceIn(0, 2)] }
                GraficoBarre(
                    barre = barreDa(total, perDev), sel = selHour.value,
                    onSel = remember(selHour) { { h -> selHour.value = if (selHour.value == h) -1 else h } },
                    ore = true,
                )
            }
        }
    }
}
