/*
 * Shows the tr text for cb.nessunSito in Muted, and can be called only from a lazy-list item
 * block.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.SitiSectionNessunSito() { Muted(tr("cb.nessunSito")) }
