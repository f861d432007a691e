package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr
import kotlin.jvm.internal.Lambda

/**
 * Vuoto "(nessuno)". internal: invocato cross-file da DispositiviScreen.
 */
@Suppress("ktlint", "GENERATED_CODE")
internal object DispositiviScreenLambda2 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(it: LazyItemScope, `$composer`: Composer, `$changed`: Int): Unit {
        // The body runs unless the $changed bits report unchanged parameters and the composer
        // allows skipping. In that case the whole group is skipped instead.
        if ((`$changed` and 0b1010001 != 0b0010000) || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1829415639,
                    `$changed`,
                    -1,
                    "com.galvanix.agent.ui.impostazioni.ComposableSingletons\$DispositiviScreenKt.lambda-2.<anonymous> (DispositiviScreen.kt:122)"
                )
            }
            // The 0b10 mask makes Muted use its default for the second parameter, so the null
            // passed there is ignored.
            Muted(tr("dv.nessuno"), null, `$composer`, 0, 0b10)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
