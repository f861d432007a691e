/*
 * Emits one lazy-list item holding a spacer and a Sezione header labelled with the tr text for
 * cb.sitiPiuUsati.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.SitiSectionPiuUsatiHeader() {
    // The spacer comes first, so the 8 dp gap sits above the header.
    Spacer(Modifier.height(8.dp)); Sezione(tr("cb.sitiPiuUsati"))
}
