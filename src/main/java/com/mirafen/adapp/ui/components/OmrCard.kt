/*
 * Renders a quiz question card in Compose (a header with position and type, the stem, one lettered
 * circle per option, and an analysis panel once answers are revealed) plus a result star. The
 * caller owns the selected index set and the showResult flag. OmrQuestionCard passes each option's
 * index into OmrOptionRow, which reports taps back through onSelect only while showResult is
 * false. When showResult turns true, the rows recolour by correctness, input is disabled and
 * AnalysisPanel appears below. StarSettle draws a path-built star, a StarRow and a pass/fail label
 * from stars and passed.
 */
package com.mirafen.adapp.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.data.Question
import com.mirafen.adapp.data.TYPE_JUDGE
import com.mirafen.adapp.data.TYPE_MULTI
import com.mirafen.adapp.ui.theme.Amber
import com.mirafen.adapp.ui.theme.AmberDeep
import com.mirafen.adapp.ui.theme.Correct
import com.mirafen.adapp.ui.theme.Hair
import com.mirafen.adapp.ui.theme.MapInk
import com.mirafen.adapp.ui.theme.MapInkDim
import com.mirafen.adapp.ui.theme.MapPaper
import com.mirafen.adapp.ui.theme.SignBlue
import com.mirafen.adapp.ui.theme.T12
import com.mirafen.adapp.ui.theme.T14
import com.mirafen.adapp.ui.theme.T18
import com.mirafen.adapp.ui.theme.Wrong
import com.mirafen.adapp.ui.theme.pressable
import kotlin.math.cos
import kotlin.math.sin

/**
 * OmrQuestionCard — 答题页题目卡。
 * 地图纸题干 + 圆圈选项；揭晓答案时以颜色和描边标出正误，并显示解析。
 */
@Composable
fun OmrQuestionCard(
    question: Question,
    index: Int,
    total: Int,
    selected: Set<Int>,
    showResult: Boolean,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same shape feeds both clip and border, so the outline follows the rounded corners.
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MapPaper)
            .border(1.dp, Hair, shape)
            .drawBehind {
                // 左侧「打印缺口」小方块
                val px = 12.dp.toPx()
                // Two 12dp squares sit flush with the left edge at 18% and 72% of the card height.
                // drawBehind comes before padding, so they span the full card under the content,
                // and the 22dp start padding keeps the text clear of them.
                drawRect(MapInk, Offset(0f, size.height * 0.18f), Size(px, px))
                drawRect(MapInk, Offset(0f, size.height * 0.72f), Size(px, px))
            }
            .padding(start = 22.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // index is zero-based, so index 0 with total 10 shows "第 1 题 / 共 10 题".
            Text("第 ${index + 1} 题 / 共 $total 题", color = MapInkDim, style = T12)
            Spacer(Modifier.weight(1f))
            // Any type other than TYPE_JUDGE or TYPE_MULTI falls back to the single-choice label.
            val typeText = when (question.type) {
                TYPE_JUDGE -> "判断题"
                TYPE_MULTI -> "多选题"
                else -> "单选题"
            }
            Text(typeText, color = MapInkDim, style = T12)
        }
        Spacer(Modifier.height(10.dp))
        Text(question.stem, color = MapInk, style = T18)
        Spacer(Modifier.height(12.dp))
        // Letters are derived from the option index (0 gives A, 2 gives C). selected and
        // question.answers hold indexes in this same scheme.
        question.options.forEachIndexed { i, opt ->
            OmrOptionRow(
                letter = ('A' + i).toString(),
                text = opt,
                selected = selected.contains(i),
                reveal = showResult,
                correct = question.answers.contains(i),
                onClick = { if (!showResult) onSelect(i) },
            )
            Spacer(Modifier.height(8.dp))
        }
        // The analysis is shown only after reveal, matching the point where option taps stop being
        // forwarded.
        if (showResult) {
            Spacer(Modifier.height(6.dp))
            AnalysisPanel(question)
        }
    }
}

@Composable
private fun OmrOptionRow(
    letter: String,
    text: String,
    selected: Boolean,
    reveal: Boolean,
    correct: Boolean,
    onClick: () -> Unit,
) {
    // The row and its circle both get pressable with the same enabled flag and callback, so
    // tapping the text or the circle selects. Both are disabled once reveal is true, on top of the
    // showResult guard in the caller's lambda.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pressable(!reveal, onClick)
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 圆圈（视觉圆 26dp）
        val ringColor = when {
            // Fill colour: before reveal a pick gets a neutral fill. After reveal, picked options
            // fill with Correct or Wrong, and unpicked ones stay transparent.
            selected && !reveal -> Color(0xFFB9B2A4)
            selected && reveal && correct -> Correct
            selected && reveal && !correct -> Wrong
            else -> Color.Transparent
        }
        // Branch order matters. Every correct option gets a 3dp Correct border after reveal, even
        // if it was not picked, so a missed answer still shows. A wrong pick gets Wrong, and only
        // before reveal does a pick get AmberDeep. Example: revealed, unpicked and correct gives a
        // Correct ring with a transparent fill.
        val ring = when {
            reveal && correct -> Modifier.border(3.dp, Correct, CircleShape)
            reveal && selected && !correct -> Modifier.border(3.dp, Wrong, CircleShape)
            selected -> Modifier.border(3.dp, AmberDeep, CircleShape)
            else -> Modifier.border(2.dp, MapInkDim, CircleShape)
        }
        Box(
            modifier = Modifier
                .size(26.dp)
                .clip(CircleShape)
                .background(ringColor)
                .then(ring)
                .pressable(!reveal, onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The letter is hidden once selected, leaving only the filled circle.
            if (!selected) {
                Text(letter, color = MapInkDim, style = T12)
            }
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text,
            color = when {
                reveal && correct -> Correct
                // This branch is reached only when the option is not correct, so it marks wrong
                // picks alone.
                reveal && selected -> Wrong
                else -> MapInk
            },
            style = T14,
        )
    }
}

@Composable
fun AnalysisPanel(question: Question) {
    val shape = RoundedCornerShape(8.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MapPaper.copy(alpha = 0.65f))
            .border(1.dp, MapInkDim.copy(alpha = 0.5f), shape)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(SignBlue)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text("解析", color = Color.White, style = T12)
            }
            Spacer(Modifier.width(8.dp))
            // Answer letters are joined with no separator, so answers [0, 2] show "正确答案：AC".
            Text(
                "正确答案：${question.answers.joinToString("") { ('A' + it).toString() }}",
                color = Correct, style = T12,
            )
        }
        Spacer(Modifier.height(8.dp))
        // An empty or whitespace-only analysis is replaced by the placeholder text.
        Text(
            question.analysis.ifBlank { "（本题暂无解析）" },
            color = MapInk, style = T12,
        )
        // Only whether signs is empty is checked; its contents are not shown here.
        if (question.signs.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("相关标志见「标志图鉴」", color = MapInkDim, style = T12)
        }
    }
}

/**
 * StarSettle — 结算星。
 * 五角星 Canvas Path；未过关时星形半透明并加虚线圆圈。
 */
@Composable
fun StarSettle(stars: Int, passed: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(modifier = Modifier.size(96.dp)) {
            // The canvas is a 96dp square, so minDimension is its side length.
            val w = size.minDimension
            val cx = w / 2f; val cy = w / 2f
            val path = Path()
            // Ten vertices alternate between the outer radius 0.42w (even i) and the inner radius
            // 0.18w (odd i), stepping π/5 (36°) per vertex. The −π/2 offset puts i = 0 at the top
            // point (cx, cy − 0.42w).
            for (i in 0 until 10) {
                val r = if (i % 2 == 0) w * 0.42f else w * 0.18f
                val a = Math.PI * i / 5 - Math.PI / 2
                val x = cx + (r * cos(a)).toFloat()
                val y = cy + (r * sin(a)).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            // A failed level keeps the star shape but draws it at 25% alpha.
            drawPath(path, color = if (passed) Amber else Amber.copy(alpha = 0.25f))
            if (!passed) {
                // The dashed ring shares the outer radius, so it passes through the star's points.
                // The dash lengths (14, 12) and the stroke width 4 are raw pixels, not dp.
                drawCircle(
                    color = Wrong,
                    radius = w * 0.42f,
                    style = Stroke(width = 4f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 12f))),
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // stars is passed straight through as the filled count, independent of passed.
        StarRow(filled = stars, starSize = 26)
        Spacer(Modifier.height(6.dp))
        Text(
            if (passed) "本关 $stars 星" else "未过关",
            color = if (passed) Amber else Wrong,
            style = T18,
        )
    }
}
