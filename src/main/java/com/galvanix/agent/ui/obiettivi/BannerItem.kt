/*
 * Renders one lazy-list banner item. The banner's two translated texts and its boolean flag are
 * chosen by the current value of a shared Boolean state.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galvanix.agent.ui.components.Banner
import com.galvanix.agent.ui.i18n.tr

internal class BannerItem(
    private val metState: State<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        // Reading metState.value inside the composable makes this item recompose whenever that
        // state changes.
        if (metState.value)
            Banner(
                tr("ob.telSbloccato"),
                tr("ob.raggiunti"),
                true
            )
        else
            Banner(
                tr("ob.telBloccato"),
                tr("ob.completaPer"),
                false
            )
    }
}
