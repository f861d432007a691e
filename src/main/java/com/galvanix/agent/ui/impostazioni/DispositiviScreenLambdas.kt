package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Lambda composable condivise di DispositiviScreen.
 */
@Suppress("ktlint", "GENERATED_CODE", "UNCHECKED_CAST")
internal object `ComposableSingletons$DispositiviScreenKt` {
    /**
     * Riga-dispositivo. internal: invocato cross-file da DispositiviScreen.
     */
    internal val lambda_1: LazyItemScope.(Composer, Int) ->
    Unit =
        composableLambdaInstance(
            -1414202116,
            false,
            DispositiviScreenLambda1
        ) as LazyItemScope.(Composer, Int) -> Unit

    /**
     * Vuoto "(nessuno)". internal: invocato cross-file da DispositiviScreen.
     */
    internal val lambda_2: LazyItemScope.(Composer, Int) ->
    Unit =
        composableLambdaInstance(
            1829415639,
            false,
            DispositiviScreenLambda2
        ) as LazyItemScope.(Composer, Int) -> Unit

    /**
     * Contenuto vuoto. internal: invocato cross-file da DispositiviScreen.
     */
    internal val lambda_3: (Composer, Int) ->
    Unit =
        composableLambdaInstance(
            -1147497116,
            false,
            DispositiviScreenLambda3
        ) as (Composer, Int) -> Unit

    /**
     * Sezione "Zona pericolosa". internal: invocato cross-file da DispositiviScreen.
     */
    internal val lambda_4: LazyItemScope.(Composer, Int) ->
    Unit =
        composableLambdaInstance(
            1755346237,
            false,
            DispositiviScreenLambda4
        ) as LazyItemScope.(Composer, Int) -> Unit
}
