/*
 * Wraps the SempreCardContent rows in a CardBox for use as a lazy-list item, passing all twelve
 * arguments through in the order they are declared.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.SiteEntity
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.cosa.Gruppo

import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SempreItem(
    grSempre: List<Gruppo>,
    sempre: List<AppEntity>,
    sitiSempre: List<SiteEntity>,
    shorts: Set<String>,
    onOpenShort: () -> Unit,
    selMode: MutableState<Boolean>,
    onOpenGruppo: (String) -> Unit,
    iconByPkg: Map<String, String>,
    onOpenApp: (String) -> Unit,
    sel: MutableState<Set<String>>,
    tieni: (String) -> Unit,
    onOpenSiti: () -> Unit,
) {
            CardBox {
                // onOpenGruppo, onOpenApp and tieni all have the type (String) -> Unit, so putting
                // any two of them in the wrong place would still compile. The call also needs
                // CardBox's lambda to supply a ColumnScope receiver.
                SempreCardContent(grSempre, sempre, sitiSempre, shorts, onOpenShort, selMode, onOpenGruppo, iconByPkg, onOpenApp, sel, tieni, onOpenSiti)
            }

    }
