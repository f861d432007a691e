/*
 * Builds a click handler that sets chiediAccesso to false and then opens the system notification
 * listener settings screen.
 */
package com.galvanix.agent.ui.editor

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

private fun OpenNotificationSettingsAction(
    thisColumn: ColumnScope,
    chiediAccesso: MutableState<Boolean>,
    context: Context,
): () -> Unit = {
        chiediAccesso.value = false
        // A missing settings screen is ignored.
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work when the context is not an Activity.
            context.startActivity(
                Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
}
