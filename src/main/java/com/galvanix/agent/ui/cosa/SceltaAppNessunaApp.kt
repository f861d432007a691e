/*
 * Shows the tr text for cb.nessunaApp in Muted; the LazyItemScope receiver allows calls only from
 * lazy-list item blocks.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.SceltaAppNessunaApp() { Muted(tr("cb.nessunaApp")) }
