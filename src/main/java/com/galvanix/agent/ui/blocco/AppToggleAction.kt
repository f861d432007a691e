package com.galvanix.agent.ui.blocco

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity

internal class AppToggleAction(
    private val app: AppEntity, private val onOpenApp: (String) -> Unit,
    private val selMode: MutableState<Boolean>, private val sel: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // selMode is read at tap time: in selection mode the tap only toggles app.id in sel,
        // otherwise it opens the app.
        if (selMode.value) sel.value = toggle(sel.value, app.id) else onOpenApp(app.id)
    }
}
