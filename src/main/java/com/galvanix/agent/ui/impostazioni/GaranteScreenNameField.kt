/*
 * Lazy-list item rendering a labeled text field with a localized example hint, bound two-way to a
 * name state: it shows the value and writes edits back.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun LazyItemScope.NameField(name: MutableState<String>) {
    val currentName = name.value
    // Remembered without keys, so the first name state passed in stays bound across
    // recompositions.
    val onNameChange = remember { com.galvanix.agent.ui.impostazioni.GaranteScreenNameUpdate(name) }
    FieldText(
        currentName,
        onNameChange,
        tr("al.nomePersona"),
        tr("al.esMamma")
    )
}
