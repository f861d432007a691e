/*
 * Paints a screen background as a DrawScope function, first filling the whole area with the theme
 * color bg and then laying a radial gradient over it.
 */
package com.galvanix.agent.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.galvanix.agent.ui.theme.bg

private object BlockerAppBackground : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit { override fun invoke(drawScope: androidx.compose.ui.graphics.drawscope.DrawScope) {
                // Sfondo uniforme + sottile alone in alto
                drawScope.drawRect(color = bg)
                // Drawn after the solid fill so the gradient shows on top. The center is at half
                // the width and 6% of the height above the top edge, so only the lower part of the
                // gradient is visible. On a 1000×2000 canvas the center is (500, -120) and the
                // radius is 950.
                drawScope.drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(Color(0x297C6DFF), Color(0x007C6DFF)),
                        center = androidx.compose.ui.geometry.Offset(drawScope.size.width / 2f, -drawScope.size.height * 0.06f),
                        radius = drawScope.size.width * 0.95f,
                    )
                )
             } }
