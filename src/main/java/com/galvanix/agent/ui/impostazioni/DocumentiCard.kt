package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.CardBox

/**
 * The privacy card body (documentiCardBody, a ColumnScope lambda as CardBox's content takes) in its card.
 */
internal val documentiCard: @Composable LazyItemScope.() -> Unit = {

    CardBox(content = documentiCardBody)
}
