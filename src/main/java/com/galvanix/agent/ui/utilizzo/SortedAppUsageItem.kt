package com.galvanix.agent.ui.utilizzo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Riga di una app, senza giorno né ora selezionati. */
class SortedAppUsageItem(
    private val items: List<UtilizzoViewModel.Item>,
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
        // 146 is 0x92: both marked unchanged plus 0x80, with bit 1 clear.
        if ((realChanged and 0x93) == 146) {
            if (p3.skipping) {
                p3.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, realChanged, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }

        val item = items[p2]
        p3.startReplaceGroup(-891215122)
        // Passing -1 and null means no hour and no day, so the row covers the whole chosen period.
        UtilizzoScreenKt.AppUsageRow(item, sortKey.value, -1, null, OpenItemDetail(openDetail, item), p3, UtilizzoViewModel.Item.`$stable` or 0x180, 8)
        p3.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
