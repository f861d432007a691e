/*
 * Paints a one-pixel strip in the border colour across the full width at the top of the drawn
 * area.
 */
package com.galvanix.agent.ui

import androidx.compose.ui.graphics.drawscope.DrawScope

import com.galvanix.agent.ui.theme.borderCol

internal object BottomNavBorder : (DrawScope) -> Unit {
  override fun invoke(drawScope: DrawScope) {
    drawScope.drawRect(
      color = borderCol,
      size = drawScope.size.copy(height = 1f),
    )
  }
}
