/*
 * Builds a tap handler: in selection mode it swaps sel for toggle(sel.value, app.id), otherwise it
 * opens the app by id.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity

internal fun ObiettiviAppToggleAction(
    app: AppEntity,
    onOpenApp: (String) -> Unit,
    selMode: MutableState<Boolean>,
    sel: MutableState<Set<String>>,
): () -> Unit = {
        if (selMode.value) { sel.value = toggle(sel.value, app.id) } else { onOpenApp(app.id) }
}
