/*
 * Emits a Sezione header labelled with the tr text for cb.sitiBloccati inside a lazy-list item.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.SitiSectionSitiBloccatiHeader() { Sezione(tr("cb.sitiBloccati")) }
