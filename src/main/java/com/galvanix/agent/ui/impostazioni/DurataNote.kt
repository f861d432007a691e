/*
 * Lazy-list item rendering the set.durataNota string as muted text.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

/**
 * Its LazyItemScope receiver ties it to a lazy list item.
 */
internal val durataNote: @Composable LazyItemScope.() -> Unit = {

    Muted(tr("set.durataNota"))
}
