/*
 * Draws the Material Add icon tinted accent, using the tr text for act.aggiungi as its content
 * description for accessibility services.
 */
package com.galvanix.agent.ui.cosa

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent

@Composable
internal fun SitiSectionAggiungiIcon() { Icon(Icons.Default.Add, tr("act.aggiungi"), tint = accent) }
