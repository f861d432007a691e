/*
 * Renders the privacy documents card content as a vertical stack: two full-width accent rows that
 * open the privacy and terms pages under Config.httpBase when tapped, each followed by a
 * RowDivider, then a smaller non-clickable note in the secondary colour.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.Config
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.text2

/**
 * The ColumnScope receiver means it runs inside a column; privacyDocumentiCard calls it from
 * CardBox.
 */
internal val documentiCardBody: @Composable ColumnScope.() -> Unit = {

    val context = LocalContext.current
    // Apre la pagina indicata sul sito; eventuali errori vengono ignorati.
    fun open(path: String) {
        // Catches any Throwable, such as no app handling the view intent, so the failure stays
        // inside the click handler.
        runCatching {
            // NEW_TASK allows launching from a non-Activity context; the path is appended to the
            // base verbatim, with no separator added.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("${Config.httpBase}$path")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    Text(
        text = tr("gdpr.informativa"), modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = { open("/privacy") })
            .padding(16.dp), color = accent, fontSize = 14.sp
    )
    RowDivider()
    Text(
        text = tr("gdpr.termini"), modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = { open("/termini") })
            .padding(16.dp), color = accent, fontSize = 14.sp
    )
    RowDivider()
    Text(
        text = tr("gdpr.dirittiWeb"),
        modifier = Modifier.padding(16.dp), color = text2, fontSize = 12.5.sp
    )

}
