package com.galvanix.agent.ui.blocco

import com.galvanix.agent.data.AppEntity

internal class AltroAppTieniAction(private val tieni: (String) -> Unit, private val app: AppEntity) : () -> Unit {
    /**
     * Hands tieni the app id, not the entity.
     */
    override fun invoke() = tieni(app.id)
}
