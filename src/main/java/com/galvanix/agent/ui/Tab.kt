/*
 * Pairs a tab's key string with the icon it shows.
 */
package com.galvanix.agent.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Tab(val key: String, val icon: ImageVector)
