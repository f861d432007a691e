package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Contenuto vuoto. internal: invocato cross-file da DispositiviScreen.
 */
@Suppress("ktlint", "GENERATED_CODE")
internal object DispositiviScreenLambda3 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override operator fun invoke(`$composer`: Composer, `$changed`: Int): Unit {
        // This skips only when the $changed bits report no change and the composer is skipping.
        if ((`$changed` and 0b1011 != 0b0010 || !`$composer`.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1147497116,
                    `$changed`,
                    -1,
                    "com.galvanix.agent.ui.impostazioni.ComposableSingletons\$DispositiviScreenKt.lambda-3.<anonymous> (DispositiviScreen.kt:167)"
                )
            }
            // Nothing is emitted between the trace calls, so the lambda renders nothing.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
