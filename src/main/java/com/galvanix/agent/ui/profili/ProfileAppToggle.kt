package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.InstalledAppEntity

private class ProfileAppToggle(
    private val app: InstalledAppEntity,
    private val appsSel: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        val cur = appsSel.value
        // Removes a selected package, otherwise adds it; a new set is assigned so observers see
        // the change.
        appsSel.value = if (app.packageId in cur) cur - app.packageId else cur + app.packageId
    }
}
