/*
 * Builds a lazy-list item of three value-label pairs. With a day g present, it shows the selected
 * value, the daily average and their comparison. Otherwise it shows the daily average, sett and
 * sett compared with prima.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.galvanix.agent.ui.i18n.tr

internal fun numeriItem(
    g: UsoGiorno?,
    fmt: (Float) -> String,
    v: List<Float>,
    media: Float,
    pct: (Float, Float?) -> String,
    sett: Float,
    prima: Float?,
    selU: MutableIntState,
): @Composable LazyItemScope.() -> Unit = {
    Numeri(
        if (g != null) listOf(
            fmt(v[selU.intValue]) to tr("an.quelGiorno"),
            fmt(media) to tr("an.mediaGiorno"),
            pct(v[selU.intValue], media) to tr("an.vsMedia")
        )
        else listOf(
            fmt(media) to tr("an.mediaGiorno"),
            fmt(sett) to tr("an.mediaSett"),
            pct(sett, prima) to tr("an.vsSettPrima")
        )
    )
}
