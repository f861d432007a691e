/*
 * Callback that stores the id of the captured Modello m in sel, replacing any earlier choice.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.runtime.MutableState

class ObiettivoSchermataScegli(
    private val m: Onboarding.Modello,
    private val sel: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        sel.value = m.id
    }
}
