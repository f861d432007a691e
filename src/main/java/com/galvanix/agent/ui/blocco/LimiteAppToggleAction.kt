/*
 * Returns a click callback: in selection mode sel gets toggle's result for the app id, otherwise
 * onOpenApp opens it.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity

internal fun LimiteAppToggleAction(
    app: AppEntity, onOpenApp: (String) -> Unit,
    selMode: MutableState<Boolean>, sel: MutableState<Set<String>>,
): () -> Unit = {
        if (selMode.value) sel.value = toggle(sel.value, app.id) else onOpenApp(app.id)
}
