/*
 * Click handler that stores its fixed method string into the shared selMethod state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.MutableState

internal class SelectMethodAction(
    private val method: String,
    private val selMethod: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selMethod.value = method
    }
}
