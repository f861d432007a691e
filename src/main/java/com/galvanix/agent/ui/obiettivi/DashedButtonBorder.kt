/*
 * Draws a dashed, rounded outline in the theme border colour, as a callback on a DrawScope.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.galvanix.agent.ui.theme.borderCol

/** Bordo tratteggiato del DashedButton. */
private object DashedButtonBorder : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) = scope.run {
        // The stroke width (1 dp) and corner radius (13 dp) go through toPx, so they scale with
        // density. The dash intervals, 12 px drawn and 10 px gap, are raw pixels and do not scale.
        drawRoundRect(
            borderCol,
            style = Stroke(
                width = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f), 0f)
            ),
            cornerRadius = CornerRadius(13.dp.toPx())
        )
    }
}
