package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.i18n.tr

/** Dashed button that opens the profiles screen. */
@Composable
internal fun LazyItemScope.BloccoPresetButton(onOpenProfili: () -> Unit) {
    // The label comes from the bl.partiPreset key through tr.
    DashedButton(tr("bl.partiPreset"), onOpenProfili)
}
