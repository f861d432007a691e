package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.SiteEntity
import com.galvanix.agent.ui.components.CardBox

/**
 * Lazy-list item that puts the goal-bound apps and sites in a CardBox. All arguments go to
 * ObiettiviCardContent unchanged.
 */
internal class ObiettiviItem(
    private val finoObiettivi: List<AppEntity>,
    private val sitiObiettivi: List<SiteEntity>,
    private val iconByPkg: Map<String, String>,
    private val onOpenApp: (String) -> Unit,
    private val selMode: MutableState<Boolean>,
    private val sel: MutableState<Set<String>>,
    private val tieni: (String) -> Unit,
    private val onOpenSiti: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            // Unlike SempreItem, this card has no group rows and no shorts row.
            CardBox(content =
                ObiettiviCardContent(finoObiettivi, sitiObiettivi, iconByPkg, onOpenApp, selMode, sel, tieni, onOpenSiti)
            )

    }
}
