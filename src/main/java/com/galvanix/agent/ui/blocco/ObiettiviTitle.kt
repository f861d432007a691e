/*
 * Shows the heading for the Obiettivi section, with its tag chosen by met.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.ObiettiviTitle(
    met: State<Boolean>,
) {
            // Reading met.value here redraws the title when met changes: true selects ob.apertaTag
            // and false selects ob.chiusaTag.
            GruppoTitolo(tr("bl.finoObiettivi"), tr(if (met.value) "ob.apertaTag" else "ob.chiusaTag"))

    }
