/*
 * Shows the tr text for nr.nota in Muted, and can be called only inside a lazy-list item block.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.SceltaAppNota() { Muted(tr("nr.nota")) }
