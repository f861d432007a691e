/*
 * Wraps the ObiettiviCardContent rows in a CardBox for use as a lazy-list item, passing all eight
 * arguments through unchanged.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.SiteEntity
import com.galvanix.agent.ui.components.CardBox

@Composable
internal fun LazyItemScope.ObiettiviItem(
    finoObiettivi: List<AppEntity>,
    sitiObiettivi: List<SiteEntity>,
    iconByPkg: Map<String, String>,
    onOpenApp: (String) -> Unit,
    selMode: MutableState<Boolean>,
    sel: MutableState<Set<String>>,
    tieni: (String) -> Unit,
    onOpenSiti: () -> Unit,
) {
            CardBox {
                // onOpenApp and tieni share the type (String) -> Unit, so swapping them here would
                // still compile. ObiettiviCardContent needs a ColumnScope receiver, which this
                // call takes from the CardBox content lambda.
                ObiettiviCardContent(finoObiettivi, sitiObiettivi, iconByPkg, onOpenApp, selMode, sel, tieni, onOpenSiti)
            }

    }
