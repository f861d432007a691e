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
 * Sezione "Zona pericolosa". internal: invocato cross-file da DispositiviScreen.
 */
@Suppress("ktlint", "GENERATED_CODE")
internal object DispositiviScreenLambda4 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(it: LazyItemScope, `$composer`: Composer, `$changed`: Int): Unit {
        // Key 1755346237 matches the composableLambdaInstance key for lambda_4. The trace start
        // and end calls stay on the same branch so they always pair.
        if ((`$changed` and 0b1010001 != 0b0010000) || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1755346237,
                    `$changed`,
                    -1,
                    "com.galvanix.agent.ui.impostazioni.ComposableSingletons\$DispositiviScreenKt.lambda-4.<anonymous> (DispositiviScreen.kt:259)"
                )
            }
            // The 0b10 mask makes Sezione use its default for the second parameter in place of the
            // null.
            Sezione(tr("dv.zonaPericolosa"), null, `$composer`, 0, 0b10)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
