/*
 * These LazyItemScope composables are top-level vals, so each screen item passes the same stored
 * lambda instance. Each one shows translated text as a Sezione heading or a Muted note.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

// Lambda `item { ... }` di WhitelistScreen che non catturano stato: descrizione e intestazioni.
internal val whitelistDescNote: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("wl.desc"))
    }

internal val semprePermesseHeader: @Composable LazyItemScope.() -> Unit = {
        Sezione(tr("wl.semprePermesse"))
    }

internal val nessunaWhitelistNote: @Composable LazyItemScope.() -> Unit = {
        Muted(tr("wl.nessuna"))
    }

/**
 * Emits an 8 dp wide Spacer before the heading, so this item holds two children rather than one.
 */
internal val appInstallateHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(8.dp))
        Sezione(tr("wl.appInstallate"))
    }
