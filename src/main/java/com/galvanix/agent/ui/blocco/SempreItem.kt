package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.data.SiteEntity
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.cosa.Gruppo

import androidx.compose.runtime.Composable

/**
 * Lazy-list item that wraps the always-blocked rows in a CardBox. Every argument goes to
 * SempreCardContent unchanged, so both parameter lists must keep the same order.
 */
internal class SempreItem(
    private val grSempre: List<Gruppo>,
    private val sempre: List<AppEntity>,
    private val sitiSempre: List<SiteEntity>,
    private val shorts: Set<String>,
    private val onOpenShort: () -> Unit,
    private val selMode: MutableState<Boolean>,
    private val onOpenGruppo: (String) -> Unit,
    private val iconByPkg: Map<String, String>,
    private val onOpenApp: (String) -> Unit,
    private val sel: MutableState<Set<String>>,
    private val tieni: (String) -> Unit,
    private val onOpenSiti: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            // Holds no state of its own. Selection lives in the shared sel and selMode.
            CardBox(content =
                SempreCardContent(grSempre, sempre, sitiSempre, shorts, onOpenShort, selMode, onOpenGruppo, iconByPkg, onOpenApp, sel, tieni, onOpenSiti)
            )

    }
}
