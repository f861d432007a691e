package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Riga di una app per il giorno selezionato. */
class AppUsageItemDay(
    private val items: List<UtilizzoViewModel.Item>,
    private val giorno: UtilizzoViewModel.GiornoUso,
    private val sortKey: MutableState<SortKey>,
    private val openDetail: (UtilizzoViewModel.Item) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
        var realChanged: Int
        // If bits 6 of p4 are clear, the scope is checked and recorded as 4 (changed) or 2 (same).
        if ((p4 and 6) == 0) {
            realChanged = p4 or (if (p3.changed(p1)) 4 else 2)
        } else {
            realChanged = p4
        }
        // If bits 0x30 are clear, the index is checked and recorded as 32 (changed) or 16 (same).
        if ((p4 and 0x30) == 0) {
            realChanged = realChanged or if (p3.changed(p2)) 32 else 16
        }
        // Skipping needs 146 (0x92) under mask 0x93 and a skipping composer.
        if ((realChanged and 0x93) == 146) {
            if (p3.skipping) {
                p3.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, realChanged, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }

        // p2 is the row's position in items and must be in range.
        val item = items[p2]
        p3.startReplaceGroup(-891852761)
        // Hour -1 together with giorno.day limits the row to the selected day rather than to an
        // hour.
        UtilizzoScreenKt.AppUsageRow(item, sortKey.value, -1, giorno.day, OpenItemDetail(openDetail, item), p3, UtilizzoViewModel.Item.`$stable` or 0x180, 0)
        p3.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
