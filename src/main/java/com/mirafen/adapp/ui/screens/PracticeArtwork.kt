/*
 * Draws a fixed driving-practice illustration on a Canvas: a steering wheel with three spokes, a
 * blue route curve beneath it, a yellow marker at the route's end and a ringed dot at its start.
 * Every position, radius and stroke width is a fraction of the canvas width or height, so the
 * picture scales with whatever size the canvas gets. Shapes are painted in call order, so each
 * later call draws over the earlier ones.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.ui.theme.Accent
import com.mirafen.adapp.ui.theme.SignBlue
import com.mirafen.adapp.ui.theme.SignYellow

@Composable
fun PracticeArtwork(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(120.dp)) {
        val w = size.width
        val h = size.height
        val cx = w * 0.5f
        // The wheel centre sits above the middle so the lower part of the canvas stays free for
        // the route.
        val cy = h * 0.42f
        val ringRadius = w * 0.30f

        // steering wheel ring
        drawCircle(
            color = Accent.copy(alpha = 0.15f),
            radius = ringRadius,
            center = Offset(cx, cy)
        )
        // The outline uses the same radius as the translucent fill, and the stroke is centred on
        // that radius, so half its width falls outside the disc.
        drawCircle(
            color = Accent,
            radius = ringRadius,
            center = Offset(cx, cy),
            style = Stroke(width = w * 0.04f)
        )
        // hub
        drawCircle(
            color = Accent.copy(alpha = 0.20f),
            radius = w * 0.12f,
            center = Offset(cx, cy)
        )
        // The spokes have nearly equal length: the side spokes end at (±0.24w, +0.14w), which is
        // about 0.278w long, close to the top spoke's 0.28w and just inside the 0.30w ring.
        drawLine(
            color = Accent,
            start = Offset(cx, cy),
            end = Offset(cx, cy - w * 0.28f),
            strokeWidth = w * 0.035f
        )
        drawLine(
            color = Accent,
            start = Offset(cx, cy),
            end = Offset(cx - w * 0.24f, cy + w * 0.14f),
            strokeWidth = w * 0.035f
        )
        drawLine(
            color = Accent,
            start = Offset(cx, cy),
            end = Offset(cx + w * 0.24f, cy + w * 0.14f),
            strokeWidth = w * 0.035f
        )

        // route curve
        val path = Path().apply {
            // The start and end points match the centres of the start dot and the destination
            // marker drawn below.
            moveTo(w * 0.15f, h * 0.78f)
            cubicTo(w * 0.35f, h * 0.62f, w * 0.5f, h * 0.95f, w * 0.7f, h * 0.8f)
            cubicTo(w * 0.82f, h * 0.7f, w * 0.88f, h * 0.82f, w * 0.92f, h * 0.75f)
        }
        // The wide translucent stroke under the narrow opaque one gives the route a soft halo.
        drawPath(
            path = path,
            color = SignBlue.copy(alpha = 0.25f),
            style = Stroke(width = w * 0.05f)
        )
        drawPath(
            path = path,
            color = SignBlue,
            style = Stroke(width = w * 0.02f)
        )

        // destination marker
        drawCircle(
            color = SignYellow,
            radius = w * 0.04f,
            center = Offset(w * 0.92f, h * 0.75f)
        )
        // This halo is drawn after the solid dot, so its 30% alpha tints over the dot.
        drawCircle(
            color = SignYellow.copy(alpha = 0.3f),
            radius = w * 0.07f,
            center = Offset(w * 0.92f, h * 0.75f)
        )
        // The white fill gives the start dot an opaque base, and the Accent outline is then drawn
        // on top of it.
        drawCircle(
            color = Color.White,
            radius = w * 0.035f,
            center = Offset(w * 0.15f, h * 0.78f)
        )
        drawCircle(
            color = Accent,
            radius = w * 0.035f,
            center = Offset(w * 0.15f, h * 0.78f),
            style = Stroke(width = w * 0.015f)
        )
    }
}
