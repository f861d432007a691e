/*
 * Draws the Material Close icon tinted text2, using the tr text for act.annulla as its content
 * description for accessibility services.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.text2

@Composable
internal fun SiteBulkBarAnnullaIcon() { Icon(Icons.Default.Close, tr("act.annulla"), tint = text2) }
