/*
 * Shows a secondary button that opens the server's "/download" page, built from Config.httpBase,
 * with whatever app handles a view intent for that address.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.Config
import com.galvanix.agent.ui.components.PulsanteSecondario
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.CollegaItem(context: Context) {
    PulsanteSecondario(tr("pf.collega")) {
            // runCatching drops any failure to start the activity, such as no installed app
            // handling the link, and NEW_TASK lets a non-activity Context start it.
            runCatching { context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(Config.httpBase + "/download"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
}
