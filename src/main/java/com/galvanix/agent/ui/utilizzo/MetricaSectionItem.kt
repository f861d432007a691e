package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.galvanix.agent.ui.components.CommonKt
import com.galvanix.agent.ui.i18n.I18nKt

/** Intestazione della sezione "per metrica". */
internal class MetricaSectionItem(
    private val giorno: UtilizzoViewModel.GiornoUso?,
    private val h: Int,
    private val quando: String,
    private val periodApi: String,
    private val customStart: String,
    private val customEnd: String,
    private val metrica: String,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // When p3 masked with 0x51 equals 0x10 and the composer is skipping, the whole header
        // group is skipped and nothing is redrawn.
        if ((p3 and 0x51) == 0x10) {
            if (p2.skipping) {
                p2.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) {
            traceEventStart(1752608428, p3, -1, "com.galvanix.agent.ui.utilizzo.UtilizzoScreen.<anonymous>.<anonymous> (UtilizzoScreen.kt:209)")
        }
        CommonKt.Sezione(
            I18nKt.tr(
                "ut.perMetrica",
                when {
                    // A selected day, or any hour of 0 or more, labels the header with quando; h
                    // below 0 counts as no hour.
                    giorno != null -> quando
                    h >= 0 -> quando
                    // Senza giorno né ora si mostra il periodo scelto
                    else -> PeriodPickerKt.periodLabel(periodApi, customStart, customEnd)
                },
                metrica
            ),
            null,
            p2,
            0,
            2
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
