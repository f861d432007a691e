/*
 * Builds the heading of the per-metric section from the translated "ut.perMetrica" template,
 * filled with a time label and the metric name. The time label is quando when a day is selected or
 * h is at least 0. Otherwise it is the label of the chosen period, built from periodApi and the
 * custom start and end.
 */
package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/** Intestazione della sezione "per metrica". */
internal class MetricaSectionItem(
    private val giorno: UtilizzoViewModel.GiornoUso?,
    private val h: Int,
    private val quando: String,
    private val periodApi: String,
    private val customStart: String,
    private val customEnd: String,
    private val metrica: String,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        Sezione(
            tr(
                "ut.perMetrica",
                when {
                    giorno != null -> quando
                    h >= 0 -> quando
                    // Senza giorno né ora si mostra il periodo scelto
                    else -> periodLabel(periodApi, customStart, customEnd)
                },
                metrica
            ),
        )
    }
}
