package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr
import kotlin.jvm.internal.Lambda

/**
 * Intestazione della sezione rinvii al giorno.
 * internal: invocato cross-file da ImpCategorie.
 */
@Suppress("ktlint", "GENERATED_CODE")
internal object ImpCategorieLambda1 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(it: LazyItemScope, `$composer`: Composer, `$changed`: Int): Unit {
        // The group is skipped only when the $changed bits report no change and the composer is
        // skipping. Otherwise the header is recomposed.
        if ((`$changed` and 0b1010001 != 0b0010000) || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -728083431,
                    `$changed`,
                    -1,
                    "com.galvanix.agent.ui.impostazioni.ComposableSingletons\$ImpCategorieKt.lambda-1.<anonymous> (ImpCategorie.kt:144)"
                )
            }
            // The 0b10 mask makes Sezione use its default for the second parameter, so the null
            // passed is ignored.
            Sezione(tr("pf.rinviiGiorno"), null, `$composer`, 0, 0b10)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
