package com.galvanix.agent.ui.blocco

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity

internal class AppToggleClick(
    private val app: AppEntity,
    private val onOpenApp: (String) -> Unit,
    private val selMode: MutableState<Boolean>,
    private val sel: MutableState<Set<String>>,
) : () -> Unit {
    /**
     * In selection mode, sel is updated through toggle with app.id. Otherwise the app is opened.
     */
    override fun invoke() {
        if (selMode.value) { sel.value = toggle(sel.value, app.id) } else { onOpenApp(app.id) }
    }
}
