package com.galvanix.agent.ui.profili

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

/**
 * [`ComposableSingletons$ProfiliScreenKt`]
 *
 * Compose inserisce in maniera automatica, all'interno delle ProfiliScreen, le funzioni "lambda" che vengono passate come parametro
 * a funzioni Composable. In questo caso, lambda_1 = Desc. profili, lambda_2 = Sez. Profili, lambda_3 = Nessun profilo, lambda_4 = Sez. aggiungi
 * un nuovo profilo.
 */
object `ComposableSingletons$ProfiliScreenKt` {
    /**
     * Stored once in this object, so each list item reuses the same lambda instance. tr runs
     * inside the body, so the text is looked up whenever the item composes.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = { Muted(tr("pro.desc")) }
    internal val lambda_2: @Composable LazyItemScope.() -> Unit = { Sezione(tr("pro.tuoi")) }
    /**
     * Uses the same Muted style as the description.
     */
    internal val lambda_3: @Composable LazyItemScope.() -> Unit = { Muted(tr("pro.nessuno")) }
    internal val lambda_4: @Composable LazyItemScope.() -> Unit = { Sezione(tr("pro.nuovo")) }
}
