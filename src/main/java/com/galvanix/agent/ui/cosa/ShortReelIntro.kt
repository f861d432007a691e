/*
 * Shows the tr text for sr.intro in Muted as the content of one lazy-list item.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.ShortReelIntro() {
    Muted(tr("sr.intro"))
}
