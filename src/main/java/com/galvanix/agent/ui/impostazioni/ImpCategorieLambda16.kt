package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.CardBox

/**
 * lambda_22 must match CardBox's content type, a ColumnScope lambda like lambda_8.
 */
internal val lambda_23: @Composable LazyItemScope.() -> Unit = {

    CardBox(content = lambda_22)
}
