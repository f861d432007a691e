/*
 * Draws a rounded, dashed outline in the theme border color over the whole draw area, meant to run
 * behind a composable's content.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.galvanix.agent.ui.theme.borderCol

/** dashed button border. */
internal val DashedButtonDrawBehind: (DrawScope) -> Unit = { drawScope: DrawScope -> with(drawScope) {
      // The dash lengths are raw pixels, not dp (12 on, 10 off), so the dashes look shorter on
      // denser screens, while the corner radius and stroke width scale with density.
      drawRoundRect(
        color = borderCol,
        cornerRadius = CornerRadius(13.dp.toPx()),
        style = Stroke(
          width = 1.dp.toPx(),
          pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f)),
        ),
      )
    } }
