package com.galvanix.agent.ui.blocco

import com.galvanix.agent.data.AppEntity

internal class AppTieniClick(
    private val tieni: (String) -> Unit,
    private val app: AppEntity,
) : () -> Unit {
    /**
     * Passes only the app id to tieni.
     */
    override fun invoke() {
        tieni(app.id)
    }
}
