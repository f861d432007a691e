/*
 * Renders one tag for an app: a translated label for permanent blacklist entries, otherwise the
 * blockFrom–blockTo range.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun ColumnScope.AltroTagContent(app: AppEntity) {
        apply {
            Tag(
                if (app.listType == "blacklist_permanent") tr("bl.tagSempre")
                else "${app.blockFrom}–${app.blockTo}",
            )
        }
    }
