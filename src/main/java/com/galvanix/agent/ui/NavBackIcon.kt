/*
 * Shows a back arrow tinted with the primary text colour, with a translated label for
 * accessibility services.
 */
package com.galvanix.agent.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.textPrimary

/** Icona "back" ArrowBack monocromatica. */
@Composable
internal fun NavBackIcon() {
  // The auto-mirrored variant flips direction in right-to-left layouts.
  Icon(
    Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = tr("nav.indietro"),
    tint = textPrimary,
  )
}
