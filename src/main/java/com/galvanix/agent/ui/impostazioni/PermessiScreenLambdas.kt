/*
 * Each function returns a LazyItemScope composable that shows one tr-translated key, either as a
 * Sezione heading or as a Muted note.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

// Lambda `item { ... }` di PermessiScreen che non catturano stato: intestazioni e testi fissi.
internal fun permessiSpecialHeader(): @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("pm.special"))
    }

internal fun permessiFondamentaliHeader(): @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("pr.fondamentali"))
    }

internal fun permessiExtraHeader(): @Composable LazyItemScope.() -> Unit = {
            Sezione(tr("pm.extra"))
        }

/**
 * Unlike the headers above, this one renders its text with Muted, so it reads as a hint rather
 * than a section title.
 */
internal fun toccaPermessoNote(): @Composable LazyItemScope.() -> Unit = {
            Muted(tr("pm.toccaPermesso"))
        }
