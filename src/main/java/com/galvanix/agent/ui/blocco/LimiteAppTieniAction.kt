/*
 * Builds a callback that passes the limited app's id to tieni.
 */
package com.galvanix.agent.ui.blocco

import com.galvanix.agent.data.AppEntity

internal fun LimiteAppTieniAction(tieni: (String) -> Unit, app: AppEntity): () -> Unit = { tieni(app.id) }
