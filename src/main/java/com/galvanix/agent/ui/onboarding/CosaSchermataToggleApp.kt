/*
 * Toggles app.pkg in sel by assigning a new set: for example, {"a"} with pkg "a" becomes empty,
 * and {} becomes {"a"}.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

class CosaSchermataToggleApp(
    private val app: DatiTelefono.AppUso,
    private val sel: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        val state = sel
        state.value =
            if (state.value.contains(app.pkg))
                sel.value.minus(app.pkg)
            else
                sel.value.plus(app.pkg)
    }
}
