/*
 * Builds a callback that hands the app's id to tieni when it is invoked.
 */
package com.galvanix.agent.ui.blocco

import com.galvanix.agent.data.AppEntity

internal fun ObiettiviAppTieniAction(
    tieni: (String) -> Unit,
    app: AppEntity,
): () -> Unit = {
        tieni(app.id)
}
