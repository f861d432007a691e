/*
 * Bundles a category's key, label and unit translation keys, icon and colours.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ObCategory(val key: String, val label: String, val unit: String, val icon: ImageVector, val color: Color, val bg: Color)
