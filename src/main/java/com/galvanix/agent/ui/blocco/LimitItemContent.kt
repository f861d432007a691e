package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.cosa.Gruppo

/**
 * One CardBox wraps every group and app limit row, so they all share a single card. The lazy item
 * scope is never read.
 */
internal class LimitItemContent(
    private val grLimite: List<Gruppo>,
    private val conLimite: List<AppEntity>,
    private val selMode: MutableState<Boolean>,
    private val onOpenGruppo: (String) -> Unit,
    private val iconByPkg: Map<String, String>,
    private val onOpenApp: (String) -> Unit,
    private val sel: MutableState<Set<String>>,
    private val tieni: (String) -> Unit,
    private val aperture: Map<String, Int>,
    private val usoMs: MutableState<Map<String, Long>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(item: LazyItemScope) {
        CardBox {
            LimitCardsContent(
                grLimite, conLimite, selMode, onOpenGruppo, iconByPkg, onOpenApp, sel, tieni, aperture, usoMs,
            )(this)
        }
    }
}
