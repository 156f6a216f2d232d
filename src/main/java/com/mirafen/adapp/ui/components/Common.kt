/*
 * Reusable Compose pieces: the launcher icon, a header bar, two full-width call-to-action boxes,
 * and vector glyphs (back chevron, mountain milestone, star rating) drawn on Canvas. The glyph
 * coordinates are fractions of the canvas size, so each glyph scales with its size argument.
 * ScreenHeader places BackArrow only when a back handler is passed. Colours, dimensions and the
 * text style come from the theme package, and clicks go through pressable. Nothing is remembered
 * between calls; each function draws only from its arguments.
 */
package com.mirafen.adapp.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.R
import com.mirafen.adapp.ui.theme.*
import kotlin.math.cos
import kotlin.math.sin

/** 启动图标。 */
@Composable
fun AppIcon(iconSize: Int) {
    Image(
        painter = painterResource(R.mipmap.ic_launcher),
        contentDescription = null,
        modifier = Modifier.size(iconSize.dp),
    )
}

/** 页眉：可选返回箭头 + 标题。 */
@Composable
fun ScreenHeader(title: String, onBack: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(asphalt)
            .statusBarsPadding()
            .height(56.dp)
            .padding(horizontal = JiaKaoDimen.pageH),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null onBack, neither the arrow nor its spacer is emitted, so the title starts
        // right at the horizontal page padding.
        if (onBack != null) {
            BackArrow(onClick = onBack)
            Spacer(Modifier.width(12.dp))
        }
        Text(title, color = onBg, style = t18)
    }
}

/** 返回箭头几何图标。 */
@Composable
fun BackArrow(iconSize: Int = 40, onClick: () -> Unit) {
    Box(
        Modifier
            .size(iconSize.dp)
            .pressable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The 22dp drawing is centred in the larger box (40dp by default), so the clickable area
        // is bigger than the visible chevron.
        Canvas(Modifier.size(22.dp)) {
            val w = size.width
            val h = size.height
            val p = Path()
            // The chevron runs from the upper right to the middle left and back to the lower
            // right, so it points left. Its stroke width of 5f is in pixels, not dp, so it does
            // not scale with density.
            p.moveTo(w * 0.62f, h * 0.12f)
            p.lineTo(w * 0.22f, h * 0.5f)
            p.lineTo(w * 0.62f, h * 0.88f)
            drawPath(p, onBg, style = Stroke(width = 5f))
        }
    }
}

/** 主 CTA：琥珀填充。 */
@Composable
fun PrimaryCta(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    val shape = RoundedCornerShape(JiaKaoDimen.radiusSeal)
    Box(
        Modifier
            .fillMaxWidth()
            .height(JiaKaoDimen.ctaHeight)
            .clip(shape)
            .background(if (enabled) amber else amber.copy(alpha = 0.35f))
            .pressable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = inkBrown, style = t18)
    }
}

/** 次 CTA：描边。 */
@Composable
fun GhostCta(text: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(JiaKaoDimen.radiusSeal)
    Box(
        Modifier
            .fillMaxWidth()
            .height(JiaKaoDimen.ctaHeight)
            .clip(shape)
            .background(panel)
            .border(1.dp, hair, shape)
            .pressable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = onBgDim, style = t18)
    }
}

/** 里程碑图形：琥珀山 + 底座（纯几何绘制）。 */
@Composable
fun MilestoneGlyph(glyphSize: Int = 48) {
    Canvas(Modifier.size(glyphSize.dp)) {
        val w = size.width
        val h = size.height
        // The sides rise from the base at 88% height to 34%, which is the vertical centre of the
        // arc rect ((0.08+0.60)/2). The 180° arc starting at 180° therefore begins exactly where
        // the left side ends. It passes over the top at 8% height and lands on the right side.
        val mountain = Path().apply {
            moveTo(w * 0.30f, h * 0.88f)
            lineTo(w * 0.30f, h * 0.34f)
            arcTo(
                rect = Rect(w * 0.30f, h * 0.08f, w * 0.70f, h * 0.60f),
                startAngleDegrees = 180f,
                sweepAngleDegrees = 180f,
                forceMoveTo = false,
            )
            lineTo(w * 0.70f, h * 0.88f)
            close()
        }
        drawPath(mountain, amber)
        // Two base bars sit at 78% and 88% height; the upper bar (22–78% of the width) is wider
        // than the lower one (26–74%).
        drawLine(
            amberDeep,
            Offset(w * 0.22f, h * 0.78f),
            Offset(w * 0.78f, h * 0.78f),
            strokeWidth = h * 0.05f,
        )
        drawLine(
            amberDeep,
            Offset(w * 0.26f, h * 0.88f),
            Offset(w * 0.74f, h * 0.88f),
            strokeWidth = h * 0.05f,
        )
    }
}

/** 星级行：[filled] 颗琥珀色，其余为发丝色（几何五角星）。 */
@Composable
fun StarRow(filled: Int, count: Int = 3, starSize: Int = 16) {
    Row(verticalAlignment = Alignment.Top) {
        // Stars with an index below filled are amber. A filled value of count or more fills every
        // star, and zero or less fills none.
        repeat(count) { i ->
            Canvas(Modifier.size(starSize.dp).padding(1.dp)) {
                // minDimension keeps each star square. The padding after size shrinks the drawing
                // area by 1dp on each side.
                val w = size.minDimension
                val cx = w / 2f
                // The top point reaches 0.42w above the centre, but the lowest points reach only
                // about 0.34w below it (0.42·sin 54°). Moving the centre down 0.06w leaves margins
                // of 0.14w above and 0.10w below.
                val cy = w / 2f + w * 0.06f
                val outer = w * 0.42f
                val inner = w * 0.18f
                val star = Path()
                // Ten vertices alternate between the outer and inner radius at 36° steps. They
                // start at −90°, which points up because y grows downward; k=1 is at −54° on the
                // inner radius.
                for (k in 0 until 10) {
                    val r = if (k % 2 == 0) outer else inner
                    val a = Math.PI * k / 5 - Math.PI / 2
                    val px = cx + (r * cos(a)).toFloat()
                    val py = cy + (r * sin(a)).toFloat()
                    if (k == 0) star.moveTo(px, py) else star.lineTo(px, py)
                }
                star.close()
                drawPath(star, if (i < filled) amber else hair)
            }
        }
    }
}
