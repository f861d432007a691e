/*
 * Lazy-list item wrapping documentiCardBody in a CardBox.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.CardBox

/**
 * CardBox's content lambda supplies the ColumnScope that documentiCardBody needs.
 */
internal val privacyDocumentiCard: @Composable LazyItemScope.() -> Unit = {

    CardBox { documentiCardBody() }
}
