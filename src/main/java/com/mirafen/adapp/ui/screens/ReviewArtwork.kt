/*
 * Draws a fixed 120 dp illustration on a Compose Canvas: a document with a cut corner and three
 * faint lines, a red X, a curved arrow and a checkmark. Every coordinate is a fraction of the
 * canvas width or height, so the picture scales with the canvas. Later draw calls paint over
 * earlier ones.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.ui.theme.accent
import com.mirafen.adapp.ui.theme.correct
import com.mirafen.adapp.ui.theme.wrong

/**
 * Review artwork: a document with checklist lines, a red X for pitfalls,
 * a curved arrow along the bottom and small checkmarks.
 */
@Composable
fun ReviewArtwork(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(120.dp)) {
        // Arrowhead arm offsets and stroke widths below scale with w only, so on a non-square
        // canvas they follow the width.
        val w = size.width
        val h = size.height
        // Document outline with a cut top-left corner
        val docPath = Path()
        val docLeft = w * 0.22f
        val docTop = h * 0.18f
        val docW = w * 0.56f
        val docH = h * 0.55f
        val corner = docW * 0.08f
        // The corner cut is uneven: it is 8% of docW down the left edge but 12% along the top. At
        // w = h = 100 px it runs from (22, 22.48) to (28.72, 18).
        docPath.moveTo(docLeft, docTop + corner)
        docPath.lineTo(docLeft + docW * 0.12f, docTop)
        docPath.lineTo(docLeft + docW, docTop)
        docPath.lineTo(docLeft + docW, docTop + docH)
        docPath.lineTo(docLeft, docTop + docH)
        docPath.close()
        // The fill is drawn before the outline so the opaque stroke stays on top.
        drawPath(docPath, accent.copy(alpha = 0.12f))
        drawPath(docPath, accent, style = Stroke(width = w * 0.025f))
        // Lines on doc (checklist)
        val lineColor = accent.copy(alpha = 0.4f)
        val lineW = w * 0.018f
        drawLine(lineColor, Offset(w * 0.32f, h * 0.38f), Offset(w * 0.68f, h * 0.38f), strokeWidth = lineW)
        drawLine(lineColor, Offset(w * 0.32f, h * 0.48f), Offset(w * 0.6f, h * 0.48f), strokeWidth = lineW)
        drawLine(lineColor, Offset(w * 0.32f, h * 0.58f), Offset(w * 0.65f, h * 0.58f), strokeWidth = lineW)
        // Red X — pitfalls / don'ts
        drawLine(wrong, Offset(w * 0.62f, h * 0.32f), Offset(w * 0.72f, h * 0.42f), strokeWidth = w * 0.035f)
        drawLine(wrong, Offset(w * 0.72f, h * 0.32f), Offset(w * 0.62f, h * 0.42f), strokeWidth = w * 0.035f)
        // Curved stroke along the bottom
        val curvePath = Path()
        val curveY = h * 0.78f
        curvePath.moveTo(w * 0.15f, curveY)
        // The control points bow the curve downward. At t = 0.5 its y is (0.78 + 3·0.95 + 3·1.05 +
        // 0.78) / 8 ≈ 0.945h, so it stays inside the canvas.
        curvePath.cubicTo(w * 0.05f, h * 0.95f, w * 0.5f, h * 1.05f, w * 0.85f, curveY)
        // The wide translucent stroke goes first, and the thin opaque stroke is drawn on top of
        // it.
        drawPath(curvePath, correct.copy(alpha = 0.3f), style = Stroke(width = w * 0.045f))
        drawPath(curvePath, correct, style = Stroke(width = w * 0.02f))
        // Arrowhead at the end of the curve
        drawLine(correct, Offset(w * 0.85f, curveY), Offset(w * 0.85f - w * 0.06f, curveY - w * 0.05f), strokeWidth = w * 0.02f)
        drawLine(correct, Offset(w * 0.85f, curveY), Offset(w * 0.85f - w * 0.06f, curveY + w * 0.05f), strokeWidth = w * 0.02f)
        // Small checkmarks (pros)
        drawLine(correct, Offset(w * 0.72f, h * 0.62f), Offset(w * 0.78f, h * 0.68f), strokeWidth = w * 0.03f)
        drawLine(correct, Offset(w * 0.78f, h * 0.68f), Offset(w * 0.86f, h * 0.56f), strokeWidth = w * 0.03f)
    }
}
