/*
 * Shows the tr text for gr.togli as bold Text in a fixed ARGB colour; the RowScope receiver means
 * it must be called from inside a RowScope.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.galvanix.agent.ui.i18n.tr

@Composable
internal fun RowScope.GruppoTogliLabel() { Text(tr("gr.togli"), color = Color(0xFFFFA4BC), fontWeight = FontWeight.Bold) }
