/*
 * Draws a traffic-sign glyph onto a Compose Canvas from a Sign's two strings: cat picks the frame
 * and sym picks the picture inside it. SignGlyph dispatches on cat to one of four frame painters
 * (yellow triangle, white disk with red ring, green or blue plate, blue disk), and any other cat
 * uses the blue disk. Each frame paints its background and then calls its own inner dispatcher on
 * sym, where an unknown sym falls back to a default picture. Shapes are placed as fractions of the
 * canvas width and height, so the glyph scales with the modifier's size. Shared helpers (arrows,
 * vehicles, figures, P, horn, 40) take a centre, a scale and a color from the caller, and later
 * calls paint over earlier ones.
 */
package com.mirafen.adapp.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.mirafen.adapp.data.Sign
import com.mirafen.adapp.ui.theme.signBlue
import com.mirafen.adapp.ui.theme.signYellow
import com.mirafen.adapp.ui.theme.wrong
import kotlin.math.cos
import kotlin.math.sin

// 交通标志矢量图：按类别（cat）画外框，再按符号（sym）画内部图案。

/** 用一个 Canvas 画出交通标志。 */
@Composable
fun SignGlyph(sign: Sign, modifier: Modifier = Modifier) {
    // The Canvas draws into whatever size the modifier gives it, and nothing here forces a square.
    // Stroke widths and radii mostly come from size.width while many positions come from
    // size.height, so on a non-square canvas parts of one figure stretch relative to each other.
    Canvas(modifier = modifier) {
        // Matching is exact string equality, so a cat with different case or extra spaces takes
        // the else branch. The sym is passed on unchanged and read by the chosen frame's own
        // table, so one sym such as "ped" or "signal" draws different pictures under different
        // frames.
        when (sign.cat) {
            "ban" -> drawBanFrame(sign.sym)       // 禁令：白圆 + 红圈红斜杠
            "warn" -> drawWarnFrame(sign.sym)     // 警告：黄三角 + 符号
            "guide" -> drawGuideFrame(sign.sym)   // 指路：绿方牌（高速蓝）
            "indicate" -> drawIndicateFrame(sign.sym) // 指示：蓝圆白箭头
            else -> drawIndicateFrame(sign.sym)   // 提示/其它：蓝圆白符号
        }
    }
}

/**
 * Default dark for warn and ban symbols; the indicate and guide frames draw their symbols in white
 * instead.
 */
private val Ink = Color(0xFF231F1B)        // 标志内的黑色线条与图形
private val GuideGreen = Color(0xFF2F8F5B) // 指路标志绿底
/**
 * Same value as signBlue, so highway guide plates and indicate disks share one blue; changing
 * signBlue in the theme changes both.
 */
private val GuideBlue = signBlue           // 高速指路牌用蓝底

// 警告标志：等边三角形黄底 + 黑边线
private const val LineWarnBorder = 0.055f                   // 警告三角描边宽 / size.width
/**
 * Used as the base stroke width lw for every warn symbol and, as `thick`, inside the ban frame.
 * Helpers scale it down (lw * 0.8, lw * 0.6). At a width of 200 px it gives 11 px.
 */
private const val LineThick = 0.055f                        // 警告三角内部符号粗线 / size.width
private const val LineMid = 0.04f                           // 警告三角内部符号细线 / size.width
private const val LineThin = 0.028f                         // 警告三角内部符号更细线 / size.width

// ── 警告 · 黄三角 ─────────────────────────────────────────────

private fun DrawScope.drawWarnFrame(symbol: String) {
    val w = size.width; val h = size.height
    // The vertices are the apex at (0.5w, 0.06h) and the base corners at 0.06w and 0.94w on y =
    // 0.9h. The 0.06 margins leave room for the half of the border stroke that lies outside the
    // edge, since a stroke is centred on the path.
    val path = Path().apply {
        moveTo(w * 0.5f, h * 0.06f)
        lineTo(w * 0.94f, h * 0.9f)
        lineTo(w * 0.06f, h * 0.9f)
        close()
    }
    // Fill first, then stroke. In the reverse order the yellow fill would cover the inner half of
    // the border.
    drawPath(path, signYellow)
    drawPath(path, Ink, style = Stroke(width = w * LineWarnBorder))
    // The symbol is painted last, so it sits above both the yellow fill and the border.
    drawWarnSymbol(symbol)
}

private fun DrawScope.drawWarnSymbol(symbol: String) {
    val w = size.width; val h = size.height
    // 0.62h is the centroid of the triangle: (0.06 + 0.9 + 0.9) / 3 = 0.62. Symbols are therefore
    // centred on the triangle's visual middle rather than on the canvas middle at 0.5h.
    val cx = w * 0.5f; val cy = h * 0.62f
    val lw = w * LineThick
    // An unknown symbol falls back to the four-way crossroad. "danger" and "excl" both draw the
    // exclamation mark. "child" and "ped" share drawPedestrian with the child flag. Some helpers
    // receive h but size everything from w.
    when (symbol) {
        // 十字交叉
        "cross" -> drawCrossRoad(cx, cy, w, h, lw, fourWay = true)
        // 丁字路口
        "tjunc" -> drawCrossRoad(cx, cy, w, h, lw, fourWay = false, topOpen = true)
        "rail" -> drawRailway(cx, cy, w, h, lw, guarded = true)   // 铁路平交道口（有人看守）
        "railx" -> drawRailway(cx, cy, w, h, lw, guarded = false) // 无人看守铁路平交道口
        "yjunc" -> drawYJunc(cx, cy, w, h, lw)           // Y 形交叉
        "curveL" -> drawCurve(cx, cy, w, h, lw, left = true)
        "curveR" -> drawCurve(cx, cy, w, h, lw, left = false)
        // 连续弯路
        "zigzag" -> drawZigzag(cx, cy, w, h, lw)
        "hillUp" -> drawHill(cx, cy, w, h, lw, up = true)       // 上陡坡
        "hillDown" -> drawHill(cx, cy, w, h, lw, up = false)    // 下陡坡
        "village" -> drawVillage(cx, cy, w, h, lw)
        // 右窄道
        "narrowR" -> drawNarrowRoad(cx, cy, w, h, lw, both = false, rightNarrow = true)
        // 左窄道
        "narrowL" -> drawNarrowRoad(cx, cy, w, h, lw, both = false, rightNarrow = false)
        // 两侧变窄
        "narrowB" -> drawNarrowRoad(cx, cy, w, h, lw, both = true)
        "bridge" -> drawBridge(cx, cy, w, h, lw, hump = false)  // 桥
        "tunnel" -> drawTunnel(cx, cy, w, h, lw)
        "ferry" -> drawFerry(cx, cy, w, h, lw)
        // 双向交通
        "bothway" -> drawBothWay(cx, cy, w, h, lw)
        "child" -> drawPedestrian(cx, cy, w, h, lw, child = true)
        "bike" -> drawBike(cx, cy, w, h, lw)
        "wild" -> drawWildAnimal(cx, cy, w, h, lw)
        "icy" -> drawSkid(cx, cy, w, h, lw)
        "wind" -> drawCrossWind(cx, cy, w, h, lw)
        "rock" -> drawFallingRock(cx, cy, w, h, lw)
        // 施工
        "works" -> drawWorks(cx, cy, w, h, lw)
        // 注意信号灯
        "signal" -> drawTrafficLight(cx, cy, w, h, lw, inWarn = true)
        // 注意行人
        "ped" -> drawPedestrian(cx, cy, w, h, lw, child = false)
        "slow" -> drawSlow(cx, cy, w, h, lw)
        "cliff" -> drawMountainCliff(cx, cy, w, h, lw)
        "water" -> drawWaterWay(cx, cy, w, h, lw)
        "barrier" -> drawBarrier(cx, cy, w, h, lw)
        // 颠簸路
        "bump" -> drawBump(cx, cy, w, h, lw)
        "danger" -> drawExclamation(cx, cy, w, h, lw)   // 危险
        "excl" -> drawExclamation(cx, cy, w, h, lw)
        else -> drawCrossRoad(cx, cy, w, h, lw, fourWay = true)
    }
}

/**
 * A horizontal road spans 0.92w centred on cx, and a vertical arm rises from 0.20h below cy.
 */
private fun DrawScope.drawCrossRoad(
    cx: Float, cy: Float, w: Float, h: Float, lw: Float,
    fourWay: Boolean, topOpen: Boolean = false,
) {
    val ink = Ink
    // 横向主路
    drawLine(ink, Offset(cx - w * 0.46f, cy), Offset(cx + w * 0.46f, cy), lw)
    // 向上（T 形省略上臂）
    val upEnd = if (topOpen) cy - h * 0.08f else cy - h * 0.24f
    // For a T junction, topOpen stops the vertical at cy - 0.08h instead of cy - 0.24h, so only a
    // short stub rises above the horizontal. With w = h = 100 and cy = 62, the stroke runs from y
    // 82 up to 54 rather than up to 38.
    drawLine(ink, Offset(cx, cy + h * 0.20f), Offset(cx, upEnd), lw)
    if (fourWay && !topOpen) {
        drawLine(ink, Offset(cx, cy - h * 0.24f), Offset(cx, cy + h * 0.20f), lw)
    }
}

/**
 * The base line lies at cy + 0.06h. The two legs start on it at ±0.22w and converge to ±0.06w at
 * cy - 0.22h, so the figure narrows upward.
 */
private fun DrawScope.drawYJunc(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    val baseY = cy + h * 0.06f
    drawLine(ink, Offset(cx - w * 0.42f, baseY), Offset(cx + w * 0.42f, baseY), lw)
    drawLine(ink, Offset(cx - w * 0.22f, baseY), Offset(cx - w * 0.06f, cy - h * 0.22f), lw)
    drawLine(ink, Offset(cx + w * 0.22f, baseY), Offset(cx + w * 0.06f, cy - h * 0.22f), lw)
}

private fun DrawScope.drawCurve(
    cx: Float, cy: Float, w: Float, h: Float, lw: Float, left: Boolean,
) {
    // dir mirrors every x offset. With left = true it is -1, so the curve starts 0.16w right of
    // centre and bows out to the left.
    val dir = if (left) -1f else 1f
    val path = Path().apply {
        moveTo(cx - dir * w * 0.16f, cy + h * 0.18f)
        // Both control points sit 0.28w toward the dir side, one 0.20h below cy and one above. The
        // curve therefore bulges outward on that side and ends at dir * 0.10w near the top.
        cubicTo(
            cx + dir * w * 0.28f, cy + h * 0.20f,
            cx + dir * w * 0.28f, cy - h * 0.20f,
            cx + dir * w * 0.10f, cy - h * 0.22f,
        )
    }
    val ink = Ink
    drawPath(path, ink, style = Stroke(width = lw, cap = StrokeCap.Round))
    // drawArrowHead measures 0° as pointing right, with angles growing clockwise on screen because
    // y points down. 340° points right and slightly up (cos ≈ 0.94, sin ≈ -0.34), and 200° points
    // left and slightly up.
    drawArrowHead(cx + dir * w * 0.10f, cy - h * 0.22f, if (left) 340f else 200f, w * 0.09f, ink)
}

private fun DrawScope.drawZigzag(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val path = Path().apply {
        // The four vertices alternate down and up. The last segment rises 0.24h over 0.22w, and
        // the head at that end uses 315°, which points up and to the right.
        moveTo(cx - w * 0.32f, cy + h * 0.18f)
        lineTo(cx - w * 0.10f, cy - h * 0.10f)
        lineTo(cx + w * 0.10f, cy + h * 0.10f)
        lineTo(cx + w * 0.32f, cy - h * 0.14f)
    }
    val ink = Ink
    // Round joins and caps keep the thick stroke from forming sharp miter spikes at the zigzag
    // corners.
    drawPath(path, ink, style = Stroke(width = lw, cap = StrokeCap.Round, join = StrokeJoin.Round))
    drawArrowHead(cx + w * 0.32f, cy - h * 0.14f, 315f, w * 0.09f, ink)
}

/**
 * One diagonal runs from lower-left to upper-right, and up only moves the arrow head. When up is
 * true the head sits at the upper-right end at 315°; otherwise it sits at the lower-left end at
 * 135° (cos ≈ -0.71, sin ≈ 0.71, pointing left and down).
 */
private fun DrawScope.drawHill(cx: Float, cy: Float, w: Float, h: Float, lw: Float, up: Boolean) {
    val path = Path().apply {
        moveTo(cx - w * 0.30f, cy + h * 0.22f)
        lineTo(cx + w * 0.30f, cy - h * 0.22f)
    }
    val ink = Ink
    drawPath(path, ink, style = Stroke(width = lw))
    drawArrowHead(
        if (up) cx + w * 0.30f else cx - w * 0.30f,
        if (up) cy - h * 0.22f else cy + h * 0.22f,
        if (up) 315f else 135f, w * 0.10f, ink,
    )
}

private fun DrawScope.drawVillage(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 房屋：三角屋顶 + 方身
    val path = Path().apply {
        // The roof triangle's base lies on y = cy - 0.02h, the same line as the top of the
        // rectangle below, so roof and body fill one silhouette.
        moveTo(cx - w * 0.28f, cy - h * 0.02f)
        lineTo(cx, cy - h * 0.22f)
        lineTo(cx + w * 0.28f, cy - h * 0.02f)
        close()
    }
    drawPath(path, ink)
    drawRect(ink, topLeft = Offset(cx - w * 0.28f, cy - h * 0.02f), size = Size(w * 0.56f, h * 0.24f))
    // 门
    drawRect(
        Color(0xFFF5E7D3),
        topLeft = Offset(cx - w * 0.08f, cy + h * 0.06f),
        size = Size(w * 0.16f, h * 0.16f),
    )
}

private fun DrawScope.drawNarrowRoad(
    cx: Float, cy: Float, w: Float, h: Float, lw: Float,
    both: Boolean, rightNarrow: Boolean = true,
) {
    val ink = Ink
    // 梯形收窄表示道路变窄
    val leftBot = cx - w * 0.36f
    val rightBot = cx + w * 0.36f
    // The bottom corners stay at ±0.36w, and the top ends are pulled in to ±0.16w on the narrowing
    // side. both pulls in both sides and ignores rightNarrow. Otherwise rightNarrow = true pulls
    // only the right edge and leaves the left edge vertical, and false does the reverse.
    val leftTop = if (both) cx - w * 0.16f else if (!rightNarrow) cx - w * 0.16f else leftBot
    val rightTop = if (both) cx + w * 0.16f else if (rightNarrow) cx + w * 0.16f else rightBot
    // 左缘
    drawLine(ink, Offset(leftBot, cy + h * 0.22f), Offset(leftTop, cy - h * 0.22f), lw)
    // 右缘
    drawLine(ink, Offset(rightBot, cy + h * 0.22f), Offset(rightTop, cy - h * 0.22f), lw)
    // 底边
    drawLine(ink, Offset(leftBot, cy + h * 0.22f), Offset(rightBot, cy + h * 0.22f), lw)
}

private fun DrawScope.drawBridge(cx: Float, cy: Float, w: Float, h: Float, lw: Float, hump: Boolean) {
    val ink = Ink
    val path = Path().apply {
        // 拱桥折线
        moveTo(cx - w * 0.34f, cy + h * 0.10f)
        lineTo(cx - w * 0.22f, cy - h * 0.02f)
        lineTo(cx - w * 0.10f, cy - h * 0.14f)
        lineTo(cx + w * 0.10f, cy - h * 0.14f)
        lineTo(cx + w * 0.22f, cy - h * 0.02f)
        lineTo(cx + w * 0.34f, cy + h * 0.10f)
    }
    drawPath(path, ink, style = Stroke(width = lw, join = StrokeJoin.Round))
    // 桥下虚线
    drawLine(
        ink, Offset(cx - w * 0.3f, cy + h * 0.22f), Offset(cx + w * 0.3f, cy + h * 0.22f),
        lw * 0.6f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(w * 0.05f, w * 0.04f)),
    )
}

private fun DrawScope.drawTunnel(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 隧道拱门：深色外形 + 黄色内框
    val outer = Path().apply {
        moveTo(cx - w * 0.24f, cy + h * 0.22f)
        lineTo(cx - w * 0.24f, cy + 0f)
        // A Rect with top-left (cx - 0.24w, cy - 0.24w) and side 0.48w centres the arc at (cx, cy)
        // with radius 0.24w. The arc therefore starts exactly where the previous lineTo ended.
        // Start 180° with sweep 180° runs from 9 o'clock over the top to 3 o'clock, and
        // forceMoveTo = false joins it to the open path.
        arcTo(Rect(Offset(cx - w * 0.24f, cy - w * 0.24f), Size(w * 0.48f, w * 0.48f)), 180f, 180f, false)
        lineTo(cx + w * 0.24f, cy + h * 0.22f)
        close()
    }
    drawPath(outer, ink)
    val inner = Path().apply {
        moveTo(cx - w * 0.16f, cy + h * 0.14f)
        lineTo(cx - w * 0.16f, cy + h * 0.04f)
        // The inner arc is centred at (cx, cy + 0.04h) with radius 0.16w and meets the line that
        // ended at that height. Filled yellow over the dark shape, it leaves a dark arch band
        // 0.08w thick at each side.
        arcTo(Rect(Offset(cx - w * 0.16f, cy + h * 0.04f - w * 0.16f), Size(w * 0.32f, w * 0.32f)), 180f, 180f, false)
        lineTo(cx + w * 0.16f, cy + h * 0.14f)
        close()
    }
    drawPath(inner, signYellow)
}

private fun DrawScope.drawFerry(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    val path = Path().apply {
        // The hull is a trapezoid, 0.64w wide at deck level cy + 0.10h and narrowing to 0.44w at
        // its bottom.
        moveTo(cx - w * 0.32f, cy + h * 0.10f)
        lineTo(cx + w * 0.32f, cy + h * 0.10f)
        lineTo(cx + w * 0.22f, cy + h * 0.24f)
        lineTo(cx - w * 0.22f, cy + h * 0.24f)
        close()
    }
    drawPath(path, ink)
    // 桅杆 + 旗
    drawLine(ink, Offset(cx, cy + h * 0.10f), Offset(cx, cy - h * 0.22f), lw)
    // The flag triangle hangs from the mast top at cy - 0.22h, reaches 0.22w to the right, and
    // returns to the mast at cy + 0.04h.
    val flag = Path().apply {
        moveTo(cx, cy - h * 0.22f)
        lineTo(cx + w * 0.22f, cy - h * 0.04f)
        lineTo(cx, cy + h * 0.04f)
        close()
    }
    drawPath(flag, ink)
}

private fun DrawScope.drawBothWay(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 一上一下双向箭头
    drawArrowHead(cx, cy - h * 0.10f, 90f, w * 0.13f, ink)
    drawArrowHead(cx, cy + h * 0.10f, 270f, w * 0.13f, ink)
    drawLine(ink, Offset(cx, cy - h * 0.22f), Offset(cx, cy + h * 0.22f), lw)
}

private fun DrawScope.drawPedestrian(
    cx: Float, cy: Float, w: Float, h: Float, lw: Float, child: Boolean,
) {
    val ink = Ink
    // The child flag scales the head and body by 0.72 but keeps the stroke width lw. With w = 100,
    // an adult has bodyLen 28 and feet at cy + 33.6, and a child has bodyLen ≈ 20.2 and feet at cy
    // + 24.2. h is not used.
    val scale = if (child) 0.72f else 1f
    val headR = w * 0.065f * scale
    val bodyLen = w * 0.28f * scale
    val lineW = lw
    // 头
    drawCircle(ink, headR, Offset(cx, cy - bodyLen))
    // 身
    drawLine(ink, Offset(cx, cy - bodyLen + headR * 0.6f), Offset(cx, cy + bodyLen * 0.4f), lineW)
    // 腿
    drawLine(ink, Offset(cx, cy + bodyLen * 0.4f), Offset(cx - bodyLen * 0.5f, cy + bodyLen * 1.2f), lineW)
    drawLine(ink, Offset(cx, cy + bodyLen * 0.4f), Offset(cx + bodyLen * 0.5f, cy + bodyLen * 1.2f), lineW)
    // 臂
    drawLine(ink, Offset(cx, cy - bodyLen * 0.5f), Offset(cx - bodyLen * 0.7f, cy), lineW * 0.8f)
    drawLine(ink, Offset(cx, cy - bodyLen * 0.5f), Offset(cx + bodyLen * 0.7f, cy), lineW * 0.8f)
}

private fun DrawScope.drawBike(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    val wheelR = w * 0.06f
    // 两个车轮
    drawCircle(ink, wheelR, Offset(cx - w * 0.28f, cy + h * 0.12f), style = Stroke(width = lw * 0.8f))
    drawCircle(ink, wheelR, Offset(cx + w * 0.28f, cy + h * 0.12f), style = Stroke(width = lw * 0.8f))
    // 车架 + 骑行人简化
    drawLine(ink, Offset(cx - w * 0.28f, cy + h * 0.12f), Offset(cx + w * 0.10f * 0.28f, cy - h * 0.04f), lw * 0.8f)
    drawLine(ink, Offset(cx + w * 0.28f, cy + h * 0.12f), Offset(cx + w * 0.10f * 0.28f, cy - h * 0.04f), lw * 0.8f)
    drawLine(ink, Offset(cx + w * 0.10f * 0.28f, cy - h * 0.04f), Offset(cx + w * 0.40f * 0.28f, cy - h * 0.18f), lw * 0.8f)
    // 人头
    drawCircle(ink, wheelR * 0.8f, Offset(cx + w * 0.10f * 0.28f, cy - h * 0.22f))
    // 手臂
    drawLine(ink, Offset(cx + w * 0.10f * 0.28f, cy - h * 0.16f), Offset(cx - w * 0.40f * 0.28f, cy + h * 0.02f), lw * 0.7f)
}

private fun DrawScope.drawTrafficLight(
    cx: Float, cy: Float, w: Float, h: Float, lw: Float, inWarn: Boolean,
) {
    val ink = Ink
    // The box is 0.18w × 0.36h centred on (cx, cy). The lamps have radius 0.06w and are spaced
    // 0.12h apart, so on a square canvas adjacent lamps just touch.
    val r = w * 0.06f
    val boxW = w * 0.18f
    val boxH = h * 0.36f
    // 灯箱
    drawRoundRect(
        ink,
        topLeft = Offset(cx - boxW / 2, cy - boxH / 2),
        size = Size(boxW, boxH),
        cornerRadius = CornerRadius(w * 0.03f),
    )
    // 三盏灯：警告标志用黄色，其余用白色
    val onColor = if (inWarn) signYellow else Color.White
    drawCircle(onColor, r, Offset(cx, cy - h * 0.12f))
    drawCircle(onColor, r, Offset(cx, cy))
    drawCircle(onColor, r, Offset(cx, cy + h * 0.12f))
    // 灯杆
    drawLine(ink, Offset(cx, cy + boxH / 2), Offset(cx, cy + boxH / 2 + h * 0.10f), lw * 0.8f)
}

private fun DrawScope.drawFallingRock(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 山坡 + 落石
    val hill = Path().apply {
        // The hill outline has two peaks (at -0.12w and +0.20w) with a notch between them at cy -
        // 0.08h. It is filled, and the rocks are separate disks below it.
        moveTo(cx - w * 0.36f, cy + h * 0.20f)
        lineTo(cx - w * 0.12f, cy - h * 0.20f)
        lineTo(cx + w * 0.04f, cy - h * 0.08f)
        lineTo(cx + w * 0.20f, cy - h * 0.20f)
        lineTo(cx + w * 0.36f, cy + h * 0.20f)
        close()
    }
    drawPath(hill, ink)
    // 落石块
    drawCircle(ink, w * 0.045f, Offset(cx + w * 0.18f, cy + h * 0.06f))
    drawCircle(ink, w * 0.035f, Offset(cx - w * 0.02f, cy + h * 0.16f))
    // 坡顶碎石
    drawLine(ink, Offset(cx + w * 0.22f, cy - h * 0.12f), Offset(cx + w * 0.26f, cy + h * 0.04f), lw * 0.6f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(w * 0.025f, w * 0.02f)))
}

private fun DrawScope.drawCrossWind(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 三条风线（短+长+短），尾端带箭头，表示侧向强风
    drawLine(ink, Offset(cx - w * 0.32f, cy - h * 0.14f), Offset(cx + w * 0.16f, cy - h * 0.14f), lw)
    drawLine(ink, Offset(cx - w * 0.24f, cy), Offset(cx + w * 0.24f, cy), lw)
    drawLine(ink, Offset(cx - w * 0.32f, cy + h * 0.14f), Offset(cx + w * 0.16f, cy + h * 0.14f), lw)
    // 风线末端箭头
    val arrowSize = w * 0.07f
    drawArrowHead(cx + w * 0.16f, cy - h * 0.14f, 0f, arrowSize, ink)
    drawArrowHead(cx + w * 0.24f, cy, 0f, arrowSize, ink)
    drawArrowHead(cx + w * 0.16f, cy + h * 0.14f, 0f, arrowSize, ink)
}

private fun DrawScope.drawSkid(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 车身矩形框，车轮画在车体下底边之外
    val bodyL = cx - w * 0.30f
    val bodyR = cx + w * 0.30f
    val bodyT = cy - h * 0.06f
    val bodyB = cy + h * 0.14f
    // The body outline is built from four separate lines rather than a stroked rectangle. The
    // wheels (radius 0.05w) are centred 0.04w below the bottom edge, measured in w rather than h.
    drawLine(ink, Offset(bodyL, bodyT), Offset(bodyR, bodyT), lw)
    drawLine(ink, Offset(bodyL, bodyB), Offset(bodyR, bodyB), lw)
    drawLine(ink, Offset(bodyL, bodyT), Offset(bodyL, bodyB), lw)
    drawLine(ink, Offset(bodyR, bodyT), Offset(bodyR, bodyB), lw)
    drawCircle(ink, w * 0.05f, Offset(cx - w * 0.18f, bodyB + w * 0.04f))
    drawCircle(ink, w * 0.05f, Offset(cx + w * 0.18f, bodyB + w * 0.04f))
    // 路面打滑细线
    drawLine(ink, Offset(cx - w * 0.32f, cy + h * 0.22f), Offset(cx + w * 0.32f, cy + h * 0.22f), lw * 0.6f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(w * 0.04f, w * 0.03f)))
}

private fun DrawScope.drawMountainCliff(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 山体悬崖
    val cliff = Path().apply {
        // The cliff is a filled polygon on the left half. Its right foot at cx + 0.02w is where
        // the road line and the first hatch stroke start.
        moveTo(cx - w * 0.38f, cy + h * 0.22f)
        lineTo(cx - w * 0.30f, cy - h * 0.18f)
        lineTo(cx - w * 0.12f, cy - h * 0.22f)
        lineTo(cx - w * 0.02f, cy - h * 0.04f)
        lineTo(cx + w * 0.02f, cy + h * 0.22f)
        close()
    }
    drawPath(cliff, ink)
    // 路面与崖边
    drawLine(ink, Offset(cx - w * 0.02f, cy + h * 0.22f), Offset(cx + w * 0.38f, cy + h * 0.22f), lw)
    // Two thin hatch strokes slope down from the road line, from cy + 0.22h to cy + 0.38h.
    drawLine(ink, Offset(cx + w * 0.02f, cy + h * 0.22f), Offset(cx + w * 0.14f, cy + h * 0.38f), lw * 0.6f)
    drawLine(ink, Offset(cx + w * 0.14f, cy + h * 0.22f), Offset(cx + w * 0.26f, cy + h * 0.38f), lw * 0.6f)
}

private fun DrawScope.drawBump(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 路面凸起弧线
    val path = Path().apply {
        moveTo(cx - w * 0.30f, cy + h * 0.16f)
        // For a quadratic curve the midpoint is (P0 + 2·P1 + P2) / 4. With ends at cy + 0.16h and
        // control at cy - 0.14h, the bump peaks at (0.16 - 0.28 + 0.16) / 4 = cy + 0.01h, just
        // above centre.
        quadraticBezierTo(cx, cy - h * 0.14f, cx + w * 0.30f, cy + h * 0.16f)
    }
    drawPath(path, ink, style = Stroke(width = lw * 1.1f, cap = StrokeCap.Round))
    drawLine(ink, Offset(cx - w * 0.38f, cy + h * 0.20f), Offset(cx + w * 0.38f, cy + h * 0.20f), lw * 0.5f)
}

private fun DrawScope.drawWaterWay(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    val path = Path().apply {
        moveTo(cx - w * 0.34f, cy)
        cubicTo(
            cx - w * 0.22f, cy - h * 0.14f,
            cx - w * 0.10f, cy + h * 0.14f,
            cx, cy,
        )
        // The first control point here, (cx + 0.10w, cy - 0.14h), mirrors the previous segment's
        // second control point (cx - 0.10w, cy + 0.14h) through (cx, cy). The two S-curves
        // therefore join smoothly into one wave.
        cubicTo(
            cx + w * 0.10f, cy - h * 0.14f,
            cx + w * 0.22f, cy + h * 0.14f,
            cx + w * 0.34f, cy,
        )
    }
    drawPath(path, ink, style = Stroke(width = lw))
    drawLine(ink, Offset(cx - w * 0.34f, cy + h * 0.18f), Offset(cx + w * 0.34f, cy + h * 0.18f), lw * 0.6f)
}

/**
 * 铁路平交道口。
 * 两条铁轨 + 枕木；guarded=true 时再画栏杆块和红色叉，guarded=false 时画黑色叉。
 */
private fun DrawScope.drawRailway(cx: Float, cy: Float, w: Float, h: Float, lw: Float, guarded: Boolean) {
    val ink = Ink
    // 两条铁轨
    drawLine(ink, Offset(cx - w * 0.40f, cy - h * 0.08f), Offset(cx + w * 0.40f, cy - h * 0.08f), lw * 0.5f)
    drawLine(ink, Offset(cx - w * 0.40f, cy + h * 0.08f), Offset(cx + w * 0.40f, cy + h * 0.08f), lw * 0.5f)
    // 枕木
    for (i in -3..3) {
        val tx = cx + i * w * 0.10f
        drawLine(ink, Offset(tx - w * 0.010f, cy - h * 0.14f), Offset(tx + w * 0.010f, cy + h * 0.14f), lw * 0.8f)
    }
    if (guarded) {
        // 栏杆
        drawRect(
            ink,
            Offset(cx - w * 0.14f, cy - h * 0.04f),
            Size(w * 0.28f, h * 0.20f),
        )
        // The guarded cross uses the theme's `wrong` color, spans ±0.22w, and is painted after the
        // block so it lies over it.
        drawLine(wrong, Offset(cx - w * 0.22f, cy - h * 0.18f), Offset(cx + w * 0.22f, cy + h * 0.20f), lw * 0.8f)
        drawLine(wrong, Offset(cx + w * 0.22f, cy - h * 0.18f), Offset(cx - w * 0.22f, cy + h * 0.20f), lw * 0.8f)
    } else {
        drawLine(ink, Offset(cx - w * 0.20f, cy - h * 0.20f), Offset(cx + w * 0.20f, cy + h * 0.20f), lw)
        drawLine(ink, Offset(cx + w * 0.20f, cy - h * 0.20f), Offset(cx - w * 0.20f, cy + h * 0.20f), lw)
    }
}

/** 施工：斜杆 + 三角土堆。 */
private fun DrawScope.drawWorks(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // The pole rises from lower-left (cx - 0.20w, cy + 0.18h) to upper-right. The pile is a right
    // triangle at its foot, with the vertical side at cx - 0.28w and its base on cy + 0.22h.
    drawLine(ink, Offset(cx - w * 0.20f, cy + h * 0.18f), Offset(cx + w * 0.18f, cy - h * 0.20f), lw)
    val pile = Path().apply {
        moveTo(cx - w * 0.28f, cy + h * 0.08f)
        lineTo(cx - w * 0.12f, cy + h * 0.22f)
        lineTo(cx - w * 0.28f, cy + h * 0.22f)
        close()
    }
    drawPath(pile, ink)
}

/** 慢行：大圆身 + 小圆头 + 三角尾 + 两个小圆脚。 */
private fun DrawScope.drawSlow(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    drawCircle(ink, w * 0.20f, Offset(cx, cy))
    // The head radius is 0.06w (0.05 × 1.2) at cx + 0.24w. Its left edge at 0.18w overlaps the
    // body disk, whose edge is at 0.20w, so the two read as one shape.
    drawCircle(ink, w * 0.05f * 1.2f, Offset(cx + w * 0.24f, cy - h * 0.02f))
    // 尾部三角
    val path = Path().apply {
        moveTo(cx - w * 0.22f, cy)
        lineTo(cx - w * 0.32f, cy)
        lineTo(cx - w * 0.28f, cy - h * 0.04f)
        close()
    }
    drawPath(path, ink)
    // 脚
    val r = w * 0.05f * 0.6f
    // The feet are offset by w rather than h (cy + 0.18w) and have radius 0.03w. They sit at the
    // bottom rim of the body disk of radius 0.20w.
    drawCircle(ink, r, Offset(cx - w * 0.10f, cy + w * 0.18f))
    drawCircle(ink, r, Offset(cx + w * 0.10f, cy + w * 0.18f))
}

/** 感叹号：上宽下窄的竖条 + 圆点。 */
private fun DrawScope.drawExclamation(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    val bar = Path().apply {
        // The bar tapers from 0.10w wide at cy - 0.26h to 0.06w at cy + 0.06h. On a square canvas
        // the dot's top edge (cy + 0.18h - 0.045w) leaves a gap of 0.075 of the size below the
        // bar.
        moveTo(cx - w * 0.05f, cy - h * 0.26f)
        lineTo(cx + w * 0.05f, cy - h * 0.26f)
        lineTo(cx + w * 0.03f, cy + h * 0.06f)
        lineTo(cx - w * 0.03f, cy + h * 0.06f)
        close()
    }
    drawPath(bar, ink)
    drawCircle(ink, w * 0.045f, Offset(cx, cy + h * 0.18f))
}

private fun DrawScope.drawBarrier(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // 方形障碍物 + 两侧绕行箭头
    drawRect(ink, Offset(cx - w * 0.09f, cy - h * 0.12f), Size(w * 0.18f, h * 0.18f))
    // The heads sit at the lower sides and point outward and up: 225° is left and up, 315° is
    // right and up. Each joining line runs from a head up and inward to ±0.14w at cy + 0.06h,
    // beside the block's lower corners.
    drawArrowHead(cx - w * 0.24f, cy + h * 0.16f, 225f, w * 0.09f, ink)
    drawArrowHead(cx + w * 0.24f, cy + h * 0.16f, 315f, w * 0.09f, ink)
    drawLine(ink, Offset(cx - w * 0.24f, cy + h * 0.16f), Offset(cx - w * 0.14f, cy + h * 0.06f), lw * 0.8f)
    drawLine(ink, Offset(cx + w * 0.24f, cy + h * 0.16f), Offset(cx + w * 0.14f, cy + h * 0.06f), lw * 0.8f)
}

/** 注意野生动物：身体多边形 + 头 + 两只角。 */
private fun DrawScope.drawWildAnimal(cx: Float, cy: Float, w: Float, h: Float, lw: Float) {
    val ink = Ink
    // The body is a filled hexagon 0.44w wide. The head disk at cx + 0.24w overlaps its right end,
    // and two antler lines rise from the top of the head.
    val body = Path().apply {
        moveTo(cx - w * 0.22f, cy)
        lineTo(cx - w * 0.14f, cy - h * 0.10f)
        lineTo(cx + w * 0.14f, cy - h * 0.10f)
        lineTo(cx + w * 0.22f, cy)
        lineTo(cx + w * 0.16f, cy + h * 0.12f)
        lineTo(cx - w * 0.16f, cy + h * 0.12f)
        close()
    }
    drawPath(body, ink)
    val headX = cx + w * 0.24f
    drawCircle(ink, w * 0.07f, Offset(headX, cy - h * 0.14f))
    drawLine(ink, Offset(headX, cy - h * 0.18f), Offset(cx + w * 0.30f, cy - h * 0.28f), lw * 0.8f)
    drawLine(ink, Offset(headX, cy - h * 0.18f), Offset(cx + w * 0.22f, cy - h * 0.30f), lw * 0.8f)
}

// ── 禁令 · 白圆红圈 ───────────────────────────────────────────

private fun DrawScope.drawBanFrame(symbol: String) {
    val w = size.width; val h = size.height
    val cx = w / 2f; val cy = h / 2f
    // The ring stroke of 0.075w is centred on r = 0.42w, so its outer edge reaches 0.4575w, inside
    // the half-width. The centre uses h / 2 while the radius uses w.
    val r = w * 0.42f
    drawCircle(Color.White, r, Offset(cx, cy))
    drawCircle(wrong, r, Offset(cx, cy), style = Stroke(width = w * 0.075f))
    // The inner symbol is painted before the slash, so the slash lies on top. stop, blank, yield
    // and yieldPass skip the slash because their pictures replace it.
    drawBanInner(symbol, cx, cy, r, w, h)
    // 大多数禁令加红斜杠
    if (symbol != "stop" && symbol != "blank" && symbol != "yield" && symbol != "yieldPass") {
        // Each end lies about 0.68 × √2 ≈ 0.96r from the centre. That is past the ring's inner
        // edge at r - 0.0375w ≈ 0.91r, so the round-capped slash runs into the ring.
        drawLine(
            wrong,
            Offset(cx - r * 0.68f, cy + r * 0.68f), Offset(cx + r * 0.68f, cy - r * 0.68f),
            w * 0.072f, cap = StrokeCap.Round,
        )
    }
}

private fun DrawScope.drawBanInner(symbol: String, cx: Float, cy: Float, r: Float, w: Float, h: Float) {
    val ink = Ink
    val thick = w * LineThick
    // An unknown symbol draws a small dot of radius 0.14r, and "blank" draws nothing. drawArrow
    // angles here are 0° up and clockwise, so -90° is left, 90° is right and -45° is up-left.
    when (symbol) {
        // 禁止掉头
        "noUturn" -> drawUTurn(cx, cy, r, color = ink)
        // 禁止左转
        "noLeft" -> drawArrow(cx, cy, r * 0.75f, -90f, ink)
        // 禁止右转
        "noRight" -> drawArrow(cx, cy, r * 0.75f, 90f, ink)
        // 禁止直行
        "noStraight" -> drawArrow(cx, cy, r * 0.75f, 0f, ink)
        // 禁止鸣喇叭
        "noHorn" -> drawHorn(cx, cy, r, ink)
        // 禁止左右转
        "noLR" -> {
            // The two arrows are offset ±0.22r from centre, with the left one pointing left and
            // the right one pointing right.
            drawArrow(cx - r * 0.22f, cy, r * 0.55f, -90f, ink)
            drawArrow(cx + r * 0.22f, cy, r * 0.55f, 90f, ink)
        }
        // 禁止直行和左转
        "noSL" -> {
            drawArrow(cx - r * 0.20f, cy, r * 0.60f, -45f, ink)
            drawArrow(cx + r * 0.22f, cy, r * 0.55f, -90f, ink)
        }
        // 禁止直行和右转
        "noSR" -> {
            drawArrow(cx - r * 0.22f, cy, r * 0.55f, 90f, ink)
            drawArrow(cx + r * 0.20f, cy, r * 0.60f, 45f, ink)
        }
        "noPass" -> {
            // Two upward arrows stand side by side, and the right one is in the `wrong` color.
            drawArrow(cx - r * 0.25f, cy, r * 0.50f, 0f, ink)
            drawArrow(cx + r * 0.25f, cy, r * 0.50f, 0f, wrong)
        }
        "yieldPass" -> {
            // The offsets of ±0.10r overlap an upward arrow in `wrong` with a downward one in Ink.
            drawArrow(cx - r * 0.10f, cy, r * 0.60f, 0f, wrong)
            drawArrow(cx + r * 0.10f, cy, r * 0.60f, 180f, ink)
        }
        "busLane" -> { drawBus(cx, cy, r, ink) }                               // 公交车
        "carLane" -> { drawCar(cx, cy, r, ink) }                               // 小汽车
        "truck" -> { drawTruck(cx, cy, r, ink) }                               // 货车
        "bikeLane" -> { drawBikeSimple(cx, cy, r, ink) }                       // 非机动车
        "ped" -> { drawPedestrianSimple(cx, cy, r, ink) }                      // 禁止行人
        "bike" -> { drawBikeSimple(cx, cy, r, ink) }                           // 禁止非机动车
        "car" -> { drawCar(cx, cy, r, ink) }                                   // 禁止小汽车
        "width" -> { drawCircle(ink, r * 0.20f, Offset(cx, cy)) }              // 限宽
        "height" -> { drawCircle(ink, r * 0.20f, Offset(cx, cy)) }
        "noPark" -> {                                                          // 禁止停车
            // The P is raised by 0.1r to leave room for the underline at cy + 0.30r, whose width
            // is 0.8 × LineThick × w.
            drawP(cx, cy - r * 0.10f, r, ink)
            drawLine(ink, Offset(cx - r * 0.36f, cy + r * 0.30f), Offset(cx + r * 0.36f, cy + r * 0.30f), thick * 0.8f)
        }
        "noLongPark" -> drawP(cx, cy, r, ink)                                  // 禁止长时停车
        "stop" -> {                                                             // 停车让行
            val path = Path()
            // The loop runs nine times. At i = 8 the angle has advanced by 2π, so the ninth point
            // lands on the first and the polygon is an octagon. Starting at -π/2 + π/8, the top
            // two vertices sit symmetrically about 12 o'clock, giving a flat top edge, and the
            // vertices lie at 0.88r.
            for (i in 0 until 9) {
                val a = (Math.PI / 8 + i * Math.PI / 4) - Math.PI / 2
                val x = cx + (cos(a).toFloat() * r * 0.88f)
                val y = cy + (sin(a).toFloat() * r * 0.88f)
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            drawPath(path, wrong)
            val stopW = r * 0.34f
            val stopH = r * 0.20f
            val gap = r * 0.04f
            // Four bars of 0.34r with three gaps of 0.04r total 1.48r, so startX = cx - 0.74r
            // centres them. They fit inside the octagon's flat-to-flat width of 2 × 0.88r ×
            // cos(π/8) ≈ 1.63r.
            val startX = cx - (stopW * 4 + gap * 3) / 2f
            for (i in 0 until 4) {
                drawRect(Color.White, Offset(startX + (stopW + gap) * i, cy - stopH / 2), Size(stopW, stopH))
            }
        }
        "yield" -> {                                                            // 减速让行
            val path = Path().apply {
                moveTo(cx - r * 0.88f, cy - r * 0.50f)
                lineTo(cx + r * 0.88f, cy - r * 0.50f)
                lineTo(cx, cy + r * 0.76f)
                close()
            }
            drawPath(path, wrong)
            // The white triangle inset into the red one leaves a red border 0.12r deep along the
            // top, wider toward the lower point.
            val inner = Path().apply {
                moveTo(cx - r * 0.70f, cy - r * 0.38f)
                lineTo(cx + r * 0.70f, cy - r * 0.38f)
                lineTo(cx, cy + r * 0.60f)
                close()
            }
            drawPath(inner, Color.White)
        }
        "blank" -> {}
        "speed" -> { drawNum40(cx, cy, r * 0.34f, ink) }           // 限速
        "undoSpeed" -> {
            // The grey disk of radius r is painted after the red ring. It covers the inner half of
            // the ring stroke, which spans r ± 0.0375w.
            drawCircle(Color(0xFFDDDDDD), r, Offset(cx, cy))
            drawNum40(cx, cy, r * 0.32f, ink)
            drawLine(ink, Offset(cx - r * 0.68f, cy + r * 0.68f), Offset(cx + r * 0.68f, cy - r * 0.68f), w * 0.060f)
        }
        "undoPass" -> {
            drawCircle(Color(0xFFDDDDDD), r, Offset(cx, cy))
            drawArrow(cx - r * 0.25f, cy, r * 0.50f, 0f, ink)
            drawArrow(cx + r * 0.25f, cy, r * 0.50f, 0f, wrong)
            drawLine(ink, Offset(cx - r * 0.68f, cy + r * 0.68f), Offset(cx + r * 0.68f, cy - r * 0.68f), w * 0.060f)
        }
        "weight" -> { drawCircle(ink, r * 0.20f, Offset(cx, cy)) }
        "bar" -> { drawLine(Color.White, Offset(cx - r*0.4f, cy), Offset(cx + r*0.4f, cy), w*0.09f) }
        else -> drawCircle(ink, r * 0.14f, Offset(cx, cy))
    }
}

/** 掉头符号：U 形弧线 + 箭头；mirror 为 true 时弯向左侧。 */
private fun DrawScope.drawUTurn(cx: Float, cy: Float, r: Float, color: Color, mirror: Boolean = false) {
    val uW = r * 0.18f
    // The path runs from the bottom (cx, cy + 0.30r) out to (cx + dir·0.45r, cy) and back to the
    // top (cx, cy - 0.30r). Each quadratic's control point sits at an outer corner, which rounds
    // the U.
    val path = Path().apply {
        val dir = if (mirror) -1 else 1
        moveTo(cx, cy + r * 0.30f)
        quadraticBezierTo(cx + dir * r * 0.45f, cy + r * 0.30f, cx + dir * r * 0.45f, cy)
        quadraticBezierTo(cx + dir * r * 0.45f, cy - r * 0.30f, cx, cy - r * 0.30f)
    }
    drawPath(path, color, style = Stroke(width = uW, cap = StrokeCap.Round))
    // The head sits on the upper end at 90° (pointing down in drawArrowHead's convention), and its
    // size equals the stroke width uW = 0.18r.
    drawArrowHead(cx, cy - r * 0.30f, 90f, uW, color)
}

// ── 符号通用绘制工具 ──────────────────────────────────────────

/** 大写「P」字形：竖杆 + 右侧圆弧头。 */
private fun DrawScope.drawP(cx: Float, cy: Float, r: Float, color: Color) {
    // The stem runs at cx - 0.28r from cy + 0.40r up to cy - 0.44r. The bowl bulges to bowlX = cx
    // + 0.32r and closes back to the stem at bowlBottom. The path is filled, so the bowl is a
    // solid area with no inner hole.
    val left = cx - r * 0.28f
    val top = cy - r * 0.44f
    val bowlX = cx + r * 0.32f
    val bowlBottom = cy + r * 0.02f
    val path = Path().apply {
        moveTo(left, cy + r * 0.40f)
        lineTo(left, top)
        lineTo(cx + r * 0.18f, top)
        quadraticBezierTo(bowlX, cy - r * 0.40f, bowlX, cy - r * 0.18f)
        quadraticBezierTo(bowlX, bowlBottom, cx + r * 0.16f, bowlBottom)
        lineTo(left, bowlBottom)
        close()
    }
    drawPath(path, color)
}

/** 喇叭轮廓 + 三道声波。 */
private fun DrawScope.drawHorn(cx: Float, cy: Float, r: Float, color: Color) {
    val hl = r * 0.30f
    val path = Path().apply {
        // The bell is a closed hexagon. A narrow neck 0.20r tall runs from cx - 0.30r to cx +
        // 0.02r and then widens to 0.60r tall at the mouth on cx + 0.22r.
        moveTo(cx - hl, cy - r * 0.10f)
        lineTo(cx - hl, cy + r * 0.10f)
        lineTo(cx + r * 0.02f, cy + r * 0.10f)
        lineTo(cx + r * 0.22f, cy + r * 0.30f)
        lineTo(cx + r * 0.22f, cy - r * 0.30f)
        lineTo(cx + r * 0.02f, cy - r * 0.10f)
        close()
    }
    drawPath(path, color)
    // 声波
    for (i in 0..2) {
        // The radii are 0.28r, 0.38r and 0.48r, all centred on the mouth at (cx + 0.22r, cy).
        // Start -40° with sweep 80° keeps each arc around 3 o'clock, facing right.
        val dr = r * (0.28f + i * 0.10f)
        drawArc(
            color, -40f, 80f, useCenter = false,
            topLeft = Offset(cx + r*0.22f - dr, cy - dr),
            size = Size(dr*2, dr*2),
            style = Stroke(width = r*0.07f)
        )
    }
}

/** 大「40」字形。 用矩形条拼数字。 */
private fun DrawScope.drawNum40(cx: Float, cy: Float, size: Float, color: Color) {
    // The parameter `size` hides DrawScope.size inside this function, so every use here means the
    // Float glyph scale. Both bars start at cy - barW (cy - 0.6·size) with height 1.2·size, so
    // they are centred vertically on cy. The left bar spans cx - size to cx - 0.4·size and the
    // right one spans cx - 0.2·size to cx + 0.4·size.
    val barW = size * 0.60f
    val barH = size * 1.20f
    // 「4」左半
    drawRect(color, Offset(cx - size*1.0f, cy - barW), Size(barW, barH))
    // 斜竖线
    drawLine(color, Offset(cx - size*0.9f, cy - size*0.50f), Offset(cx - size*0.70f, cy + size*0.50f), size*0.08f)
    // 「0」
    drawRect(color, Offset(cx - size*0.20f, cy - barW), Size(barW, barH))
}

// ── 指示 · 蓝圆白箭头 ──────────────────────────────────────────

private fun DrawScope.drawIndicateFrame(symbol: String) {
    val w = size.width; val h = size.height
    val cx = w / 2f; val cy = h / 2f
    // The white outline of 0.035w is centred on r = 0.44w, so it reaches 0.4575w. The symbol is
    // painted after both circles.
    val r = w * 0.44f
    drawCircle(signBlue, r, Offset(cx, cy))
    drawCircle(Color.White, r, Offset(cx, cy), style = Stroke(width = w * 0.035f))
    drawIndicateInner(symbol, cx, cy, r, w, h)
}

/** 指示 / 提示标志内部的白色符号。 */
@Suppress("LongMethod")
private fun DrawScope.drawIndicateInner(
    symbol: String,
    cx: Float,
    cy: Float,
    r: Float,
    w: Float,
    h: Float,
) {
    // Symbols are white on the blue disk. An arrow of len 1.2r has its tip 0.66r and its tail
    // 0.54r from the centre, so it stays inside the disk.
    val ink = Color.White
    when (symbol) {
        // ── 斜向箭头 ───────────────────────────────
        "arrowUpLeft" -> {
            drawArrow(cx, cy, r * 1.10f, -45f, ink)
        }
        "arrowUpRight" -> {
            drawArrow(cx, cy, r * 1.10f, 45f, ink)
        }

        // ── 方向箭头 ─────────────────────
        "arrowUp" -> drawArrow(cx, cy, r * 1.20f, 0f, ink)      // 向上
        "arrowDown" -> drawArrow(cx, cy, r * 1.20f, 180f, ink)  // 向下
        "arrowLeft" -> drawArrow(cx, cy, r * 1.20f, -90f, ink)  // 向左
        "arrowRight" -> drawArrow(cx, cy, r * 1.20f, 90f, ink)  // 向右
        // ── 单行路 ──
        "onewayU" -> drawArrow(cx, cy, r * 1.15f, 0f, ink)
        "onewayL" -> drawArrow(cx, cy, r * 1.15f, -90f, ink)
        "onewayR" -> drawArrow(cx, cy, r * 1.15f, 90f, ink)
        // ── 靠右 / 靠左行驶 ──
        "keepRight" -> {
            // The arrow is shifted 0.20r right, and a short bar at cy + 0.28r sits to its
            // lower-left. keepLeft mirrors both.
            drawArrow(cx + r * 0.20f, cy, r * 1.10f, 0f, ink)
            drawLine(ink, Offset(cx - r * 0.40f, cy + r * 0.28f), Offset(cx - r * 0.02f, cy + r * 0.28f), w * 0.04f)
        }
        "keepLeft" -> {
            drawArrow(cx - r * 0.20f, cy, r * 1.10f, 0f, ink)
            drawLine(ink, Offset(cx + r * 0.02f, cy + r * 0.28f), Offset(cx + r * 0.40f, cy + r * 0.28f), w * 0.04f)
        }
        "passFirst" -> {                                          // 会车先行
            // The upward arrow is white and the downward one uses `wrong`, offset ±0.10r so the
            // two overlap.
            drawArrow(cx + r * 0.10f, cy, r * 0.62f, 0f, ink)
            drawArrow(cx - r * 0.10f, cy, r * 0.62f, 180f, wrong)
        }
        "signal" -> drawTrafficLight(cx, cy, w, h, w * 0.04f, inWarn = false) // 信号灯（与警告 drawTrafficLight 共用）

        // ── 提示类 ───────────────────────────────────────────
        "horn" -> drawHorn(cx, cy, r, ink)                        // 鸣喇叭
        "park" -> drawP(cx, cy, r, ink)                           // 停车场
        "round" -> {                                              // 环岛
            val radius = r * 0.52f
            val path = Path().apply {
                // The circle is centred 0.22r below cy with radius 0.52r. Start 180° with sweep
                // 270° runs clockwise from 9 o'clock over the top and round to 6 o'clock.
                addArc(
                    Rect(cx - radius, cy + r * 0.22f - radius, cx + radius, cy + r * 0.22f + radius),
                    180f,
                    270f,
                )
            }
            drawPath(path, ink, style = Stroke(width = w * 0.06f))
            // (cx - 0.28r, cy - 0.20r) lies √(0.28² + 0.42²) ≈ 0.50r from the arc centre, close to
            // the 0.52r radius, so the head sits on the upper-left of the ring and points up-left
            // (225°).
            drawArrowHead(cx - r * 0.28f, cy - r * 0.20f, 225f, w * 0.10f, ink)
        }
        "truck" -> drawTruck(cx, cy, r, ink)                      // 货车
        "uturn" -> drawUTurn(cx, cy, r, color = ink)              // 掉头
        "wheel" -> drawWheelchair(cx, cy, r, ink)                 // 轮椅
        "car" -> drawCar(cx, cy, r, ink)
        "ped" -> drawPedestrianSimple(cx, cy, r, ink)
        "bike" -> drawBikeSimple(cx, cy, r, ink)

        // ── 专用车道 ──
        "busLane" -> drawBus(cx, cy, r, ink)
        "carLane" -> drawCar(cx, cy, r, ink)
        "bikeLane" -> drawBikeSimple(cx, cy, r, ink)
        "arrowLeftRight" -> {                                       // 向左和向右
            val gap = r * 0.20f
            // The two arrows are offset ±0.20r and point left (-90°) and right (90°).
            drawArrow(cx - gap, cy, r * 0.90f, -90f, ink)
            drawArrow(cx + gap, cy, r * 0.90f, 90f, ink)
        }
        "crosswalk" -> {                                            // 人行横道（横排白条）
            val stripeW = r * 0.14f; val gap = r * 0.08f; val stripeH = r * 0.64f
            // Three stripes of 0.14r and two gaps of 0.08r make 0.58r in total, so startX = cx -
            // 0.29r centres them.
            val totalW = stripeW * 3 + gap * 2
            val startX = cx - totalW / 2f
            for (i in 0 until 3) {
                drawRect(ink, Offset(startX + i * (stripeW + gap), cy - stripeH / 2f), Size(stripeW, stripeH))
            }
        }
        "diamond" -> {                                              // 菱形
            val dh = r * 0.46f
            val path = Path().apply { moveTo(cx, cy-dh); lineTo(cx+dh, cy); lineTo(cx, cy+dh); lineTo(cx-dh, cy); close() }
            drawPath(path, ink)
        }
        "speedMin" -> {                                              // 最低限速：40 + 底线
            // This reuses the ban frame's 40 at the same scale, with an underline at cy + 0.42r.
            drawNum40(cx, cy, r * 0.34f, ink)
            drawLine(ink, Offset(cx - r*0.44f, cy + r*0.42f), Offset(cx + r*0.44f, cy + r*0.42f), w*0.035f)
        }

        else -> drawCircle(ink, r * 0.14f, Offset(cx, cy))
    }
}

// ── 指路 · 绿/蓝方牌 ──────────────────────────────────────────

private fun DrawScope.drawGuideFrame(symbol: String) {
    val w = size.width; val h = size.height
    // Any symbol starting with "hway" gets the blue plate; every other symbol gets the green one.
    val green = if (symbol.startsWith("hway")) GuideBlue else GuideGreen
    val rr = w * 0.08f
    val path = Path().apply {
        // The plate spans x 0.05w–0.95w and y 0.18h–0.82h with a corner radius of 0.08w. It is
        // wider than it is tall, and the canvas above and below it stays unpainted.
        addRoundRect(RoundRect(Rect(Offset(w * 0.05f, h * 0.18f), Size(w * 0.90f, h * 0.64f)), CornerRadius(rr)))
    }
    drawPath(path, green)
    drawGuideInner(symbol, w, h)
}

private fun DrawScope.drawGuideInner(symbol: String, w: Float, h: Float) {
    val cx = w * 0.5f; val cy = h * 0.5f
    val white = Color.White
    when (symbol) {
        // 出口
        "hwayOut" -> { drawArrow(cx, h * 0.55f, w * 0.32f, 40f, white); drawRect(white, Offset(w*0.36f, h*0.30f), Size(w*0.28f, h*0.10f)) }
        // 入口
        "hwayIn" -> { drawArrow(cx, h * 0.55f, w * 0.32f, -40f, white); drawRect(white, Offset(w*0.36f, h*0.30f), Size(w*0.28f, h*0.10f)) }
        // 方向
        "arrowUp", "arrowUpRight", "arrowUpLeft" -> {
            // arrowUpLeft tilts -40°, arrowUpRight tilts 40°, and plain arrowUp points straight
            // up.
            drawArrow(cx, h * 0.52f, w * 0.30f, if (symbol == "arrowUpLeft") -40f else if (symbol == "arrowUpRight") 40f else 0f, white)
        }
        // 绕行
        "detour" -> drawArrow(cx, h * 0.52f, w * 0.30f, 0f, white)
        // 此路不通
        "deadend" -> {
            // The horizontal runs from 0.22w to 0.60w and ends on a vertical bar at 0.60w spanning
            // 0.34h–0.66h, forming a T lying on its side.
            drawLine(white, Offset(w*0.22f, cy), Offset(w*0.60f, cy), w*0.05f)
            drawLine(white, Offset(w*0.60f, h*0.34f), Offset(w*0.60f, h*0.66f), w*0.05f)
        }
        // 停车场
        "park" -> drawP(cx, cy, w * 0.20f, white)
        // 轮椅
        "wheel" -> drawWheelchair(cx, cy, w * 0.22f, white)
        // 桥梁
        "bridge" -> drawBridgeGuide(cx, h * 0.52f, w, h, white)
        // 隧道
        "tunnel" -> drawTunnelGuide(cx, h * 0.52f, w, h, white)
        // 车道
        "lanes" -> { for (i in 0..2) drawLine(white, Offset(w*(0.34f + i*0.16f), h*0.34f), Offset(w*(0.34f + i*0.16f), h*0.66f), w*0.035f) }
        // 电话
        "phone" -> drawHandset(cx, cy, w * 0.28f, white)
        // 文本
        "text" -> { drawLine(white, Offset(w*0.20f, h*0.38f), Offset(w*0.80f, h*0.38f), h*0.09f); drawLine(white, Offset(w*0.26f, h*0.62f), Offset(w*0.74f, h*0.62f), h*0.06f) }
        else -> { drawLine(white, Offset(w*0.20f, h*0.48f), Offset(w*0.80f, h*0.48f), h*0.07f) }
    }
}

private fun DrawScope.drawBridgeGuide(cx: Float, cy: Float, w: Float, h: Float, color: Color) {
    // The four-point trapezoid is left open and stroked, so it draws no base line.
    val path = Path().apply {
        moveTo(cx - w*0.18f, cy + h*0.14f)
        lineTo(cx - w*0.06f, cy - h*0.04f)
        lineTo(cx + w*0.06f, cy - h*0.04f)
        lineTo(cx + w*0.18f, cy + h*0.14f)
    }
    drawPath(path, color, style = Stroke(width = w*0.045f, join = StrokeJoin.Round))
}

private fun DrawScope.drawTunnelGuide(cx: Float, cy: Float, w: Float, h: Float, color: Color) {
    val path = Path().apply {
        val r = w * 0.14f
        moveTo(cx - r, cy + h * 0.16f)
        lineTo(cx - r, cy - h * 0.04f)
        // The arc's circle is centred at (cx, cy - 0.04h) with radius 0.14w, matching the end of
        // the left wall. Start 180° with sweep 180° arches over the top to the right wall, and the
        // path stays open.
        arcTo(Rect(cx - r, cy - h*0.04f - r, cx + r, cy - h*0.04f + r), 180f, 180f, false)
        lineTo(cx + r, cy + h * 0.16f)
    }
    drawPath(path, color, style = Stroke(width = w * 0.045f))
}

private fun DrawScope.drawHandset(cx: Float, cy: Float, size: Float, color: Color) {
    // The parameter `size` hides DrawScope.size here. The twelve vertices are symmetric about both
    // axes through (cx, cy), spanning ±0.5·size horizontally and ±0.44·size vertically.
    val path = Path().apply {
        moveTo(cx - size*0.5f, cy - size*0.16f)
        lineTo(cx - size*0.32f, cy - size*0.16f)
        lineTo(cx - size*0.18f, cy - size*0.44f)
        lineTo(cx + size*0.18f, cy - size*0.44f)
        lineTo(cx + size*0.32f, cy - size*0.16f)
        lineTo(cx + size*0.5f, cy - size*0.16f)
        lineTo(cx + size*0.5f, cy + size*0.16f)
        lineTo(cx + size*0.32f, cy + size*0.16f)
        lineTo(cx + size*0.18f, cy + size*0.44f)
        lineTo(cx - size*0.18f, cy + size*0.44f)
        lineTo(cx - size*0.32f, cy + size*0.16f)
        lineTo(cx - size*0.5f, cy + size*0.16f)
        close()
    }
    drawPath(path, color)
}

// ── 共用小简笔 ────────────────────────────────────────────

/** 小汽车简笔。 */
private fun DrawScope.drawCar(cx: Float, cy: Float, r: Float, color: Color) {
    val path = Path().apply {
        // The body's bottom edge is at cy + 0.22r. The wheels are centred 0.08r lower with radius
        // 0.14r, so they overlap the body.
        moveTo(cx - r*0.88f, cy + r*0.22f)
        lineTo(cx - r*0.66f, cy - r*0.12f)
        lineTo(cx - r*0.26f, cy - r*0.36f)
        lineTo(cx + r*0.26f, cy - r*0.36f)
        lineTo(cx + r*0.66f, cy - r*0.12f)
        lineTo(cx + r*0.88f, cy + r*0.22f)
        close()
    }
    drawPath(path, color)
    // 车轮
    drawCircle(color, r*0.14f, Offset(cx - r*0.54f, cy + r*0.30f))
    drawCircle(color, r*0.14f, Offset(cx + r*0.54f, cy + r*0.30f))
}

/** 货车简笔。 */
private fun DrawScope.drawTruck(cx: Float, cy: Float, r: Float, color: Color) {
    // 车厢
    drawRect(color, Offset(cx - r*0.86f, cy - r*0.26f), Size(r*1.10f, r*0.52f))
    // 驾驶室
    drawRect(color, Offset(cx + r*0.26f, cy - r*0.12f), Size(r*0.54f, r*0.34f))
    // 车轮
    drawCircle(color, r*0.13f, Offset(cx - r*0.56f, cy + r*0.34f))
    // The wheels at ±0.56r and cy + 0.34r with radius 0.13r reach up to cy + 0.21r, into the cargo
    // box that ends at cy + 0.26r. The cab from cx + 0.26r to cx + 0.80r leaves a 0.02r gap after
    // the box, which ends at cx + 0.24r.
    drawCircle(color, r*0.13f, Offset(cx + r*0.56f, cy + r*0.34f))
}

/** 公交车简笔。 */
private fun DrawScope.drawBus(cx: Float, cy: Float, r: Float, color: Color) {
    // The body spans cy - 0.44r to cy + 0.42r, so the wheels are centred on its bottom edge and
    // half of each shows below.
    drawRect(color, Offset(cx - r*0.76f, cy - r*0.44f), Size(r*1.52f, r*0.86f))
    drawCircle(color, r*0.13f, Offset(cx - r*0.46f, cy + r*0.42f))
    drawCircle(color, r*0.13f, Offset(cx + r*0.46f, cy + r*0.42f))
}

/** 自行车简笔。 */
private fun DrawScope.drawBikeSimple(cx: Float, cy: Float, r: Float, color: Color) {
    // The wheels are outlined at ±0.5r on cy + 0.22r. The two frame lines meet at (cx + 0.1r, cy -
    // 0.1r), and the rider's head sits above that point.
    val wr = r * 0.15f
    drawCircle(color, wr, Offset(cx - r*0.5f, cy + r*0.22f), style = Stroke(width = r*0.06f))
    drawCircle(color, wr, Offset(cx + r*0.5f, cy + r*0.22f), style = Stroke(width = r*0.06f))
    drawLine(color, Offset(cx - r*0.5f, cy + r*0.22f), Offset(cx + r*0.1f, cy - r*0.1f), r*0.07f)
    drawLine(color, Offset(cx + r*0.5f, cy + r*0.22f), Offset(cx + r*0.1f, cy - r*0.1f), r*0.07f)
    drawCircle(color, wr*0.8f, Offset(cx + r*0.1f, cy - r*0.28f))
}

/** 行人简笔。 */
private fun DrawScope.drawPedestrianSimple(cx: Float, cy: Float, r: Float, color: Color) {
    // Stroke widths scale with r (0.14r body, 0.12r legs, 0.10r arms), so this figure suits small
    // inner symbols, unlike drawPedestrian, which uses the caller's lw.
    val hr = r * 0.13f
    drawCircle(color, hr, Offset(cx, cy - r*0.46f))
    drawLine(color, Offset(cx, cy - r*0.32f), Offset(cx, cy + r*0.14f), r*0.14f)
    drawLine(color, Offset(cx, cy + r*0.14f), Offset(cx - r*0.30f, cy + r*0.48f), r*0.12f)
    drawLine(color, Offset(cx, cy + r*0.14f), Offset(cx + r*0.30f, cy + r*0.48f), r*0.12f)
    drawLine(color, Offset(cx, cy - r*0.18f), Offset(cx - r*0.32f, cy), r*0.10f)
    drawLine(color, Offset(cx, cy - r*0.18f), Offset(cx + r*0.32f, cy), r*0.10f)
}

/** 轮椅简笔。 */
private fun DrawScope.drawWheelchair(cx: Float, cy: Float, r: Float, color: Color) {
    // 大车轮
    drawCircle(color, r*0.44f, Offset(cx, cy), style = Stroke(width = r*0.09f))
    // A small outlined caster sits at lower-left beside the large wheel of radius 0.44r.
    drawCircle(color, r*0.14f, Offset(cx - r*0.56f, cy + r*0.24f), style = Stroke(width = r*0.07f))
    // 座面 + 上身 + 头
    drawLine(color, Offset(cx - r*0.30f, cy + r*0.02f), Offset(cx + r*0.30f, cy + r*0.02f), r*0.10f)
    // The back stroke at cx + 0.22r rises from just below the seat line to cy - 0.28r, and the
    // head is centred 0.12r above that.
    drawLine(color, Offset(cx + r*0.22f, cy - r*0.28f), Offset(cx + r*0.22f, cy + r*0.06f), r*0.10f)
    drawCircle(color, r*0.11f, Offset(cx + r*0.22f, cy - r*0.40f))
}

/**
 * Angles are measured from straight up, turning clockwise: ux = sin and uy = -cos, so -90° is left
 * and 90° is right. This differs from drawArrowHead, which measures from the right.
 */
private fun DrawScope.drawArrow(cx: Float, cy: Float, len: Float, deg: Float, color: Color) {
    val rad = Math.toRadians(deg.toDouble())
    // 方向单位向量（0° 朝上，顺时针）
    val ux = sin(rad).toFloat()
    val uy = -cos(rad).toFloat()
    val dx = ux * len
    val dy = uy * len
    val sw = len * 0.22f
    // The shaft runs from 0.45·len behind (cx, cy) to 0.55·len ahead of it, so the centre point
    // sits slightly toward the tail. The shaft width is 0.22·len.
    drawLine(color, Offset(cx - dx * 0.45f, cy - dy * 0.45f), Offset(cx + dx * 0.55f, cy + dy * 0.55f), sw, cap = StrokeCap.Round)
    val tipX = cx + dx * 0.55f; val tipY = cy + dy * 0.55f
    val headLen = len * 0.48f
    val headW = len * 0.18f
    val headPx = tipX - ux * headLen
    val headPy = tipY - uy * headLen
    // (-uy, ux) is perpendicular to the direction. With len = 100 and deg = 90, the tip is at cx +
    // 55, and the two barbs end 48 back at cx + 7, offset ±33.6 in y.
    val sideX = -uy * headLen * 0.7f
    val sideY = ux * headLen * 0.7f
    drawLine(color, Offset(tipX, tipY), Offset(headPx + sideX, headPy + sideY), headW, cap = StrokeCap.Round)
    drawLine(color, Offset(tipX, tipY), Offset(headPx - sideX, headPy - sideY), headW, cap = StrokeCap.Round)
}

/**
 * Angles are measured from the positive x axis and turn clockwise on screen because y points down:
 * 0° right, 90° down, 270° up. The parameter `size` hides DrawScope.size.
 */
private fun DrawScope.drawArrowHead(tipX: Float, tipY: Float, deg: Float, size: Float, color: Color) {
    val rad = Math.toRadians(deg.toDouble())
    val c = cos(rad).toFloat()
    val s = sin(rad).toFloat()
    val baseX = tipX - c * size
    val baseY = tipY - s * size
    // The base centre lies `size` behind the tip, and the corners spread ±0.6·size along the
    // perpendicular. With deg = 0 and size 10, the corners are at (tipX - 10, tipY ± 6).
    val px = -s * size * 0.6f
    val py = c * size * 0.6f
    val head = Path().apply {
        moveTo(tipX, tipY)
        lineTo(baseX - px, baseY - py)
        lineTo(baseX + px, baseY + py)
        close()
    }
    drawPath(head, color)
}
