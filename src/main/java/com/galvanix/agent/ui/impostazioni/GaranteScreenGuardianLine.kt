/*
 * Composes one row whose title and subtitle both switch on whether a guardian name is present.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galvanix.agent.ui.components.Riga
import com.galvanix.agent.ui.i18n.tr

// Shows the current guardian, or a placeholder when none is set.
@Composable
internal fun ColumnScope.GaranteScreenGuardianLine(guardian: State<String?>) {
    val current = guardian.value
    // With a name, the title is the localized template filled with that name; null leaves title
    // null.
    var title = current?.let {
        tr("al.impostato", current)
    }
    if (title == null) {
        title = tr("al.nessunGarante")
    }
    // The subtitle tests the same null condition to choose between the two localized subtitles.
    Riga(
        title,
        if (guardian.value != null) {
        tr("al.garanteSub1")
    } else tr("al.garanteSub0")
    )
}
