/*
 * Each function returns a LazyItemScope composable that renders a single Sezione heading from one
 * translation key.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

// Lambda `item { ... }` di PreferenzeScreen che mostrano solo l'intestazione di una sezione.
internal fun duranteBlocchiHeader(): @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("pr.duranteBlocchi"))
    }

/**
 * The tr lookup sits inside the lambda body, so the heading text is resolved each time the item
 * composes.
 */
internal fun promemoriaHeader(): @Composable LazyItemScope.() -> Unit = {
            Sezione(tr("pr.promemoria"))
        }

internal fun nonDisturbareHeader(): @Composable LazyItemScope.() -> Unit = {
            Sezione(tr("pr.nonDisturbare"))
        }
