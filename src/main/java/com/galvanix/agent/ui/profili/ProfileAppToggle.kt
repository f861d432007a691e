/*
 * Returns a click handler that adds or removes one app's package id by assigning a new set to the
 * selection state.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.InstalledAppEntity

private fun ProfileAppToggle(
    app: InstalledAppEntity,
    appsSel: MutableState<Set<String>>,
): () -> Unit = {
        val cur = appsSel.value
        appsSel.value = if (app.packageId in cur) cur - app.packageId else cur + app.packageId
}
