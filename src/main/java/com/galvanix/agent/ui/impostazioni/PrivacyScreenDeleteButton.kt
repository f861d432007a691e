/*
 * Renders the delete-data button, whose click only sets the shared confirm state to true; deletion
 * itself waits on whoever reads that state.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr

/** "Delete data" button, hoisted out of the LazyListScope lambda. */
@Composable
internal fun LazyItemScope.PrivacyScreenDeleteButton(confirm: MutableState<Boolean>) {
    // Keeps one click callback across recompositions.
    val open = remember { PrivacyScreenConfirmOpen(confirm) }
    PrimaryButton(tr("set.cancellaDati"), onClick = open)
}
