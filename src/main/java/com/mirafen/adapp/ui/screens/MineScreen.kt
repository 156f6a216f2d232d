/*
 * Draws the profile screen: a medal wall of star ratings per cluster, two rows of progress
 * statistics and one entry that leads to settings. MineScreen reads ProgressStore.state and
 * Bank.clusters() directly and builds everything from those two sources. It passes the values down
 * to the private helpers StatCell, EntryRow and MedalTile, and MedalTile in turn calls MedalIcon.
 * The only thing that leaves the screen is the route string given to onNavigate.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.accent
import com.mirafen.adapp.ui.theme.amber
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.num18
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.pressable
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t18

@Composable
fun MineScreen(onNavigate: (String) -> Unit) {
    val p = ProgressStore.state
    val cs = Bank.clusters()
    // Sums every value in the stars map, so a cluster with no entry counts as zero and adds
    // nothing.
    val earned = p.stars.values.sum()
    // The cap assumes at most three stars per cluster; for example, 7 clusters give a total of 21.
    val total = cs.size * 3
    // Uses integer math that rounds down, and the guard avoids dividing by zero before any quiz is
    // scored; for example, 7 right of 9 gives 700 / 9 = 77.
    val pct = if (p.quizTotal > 0) p.quizRight * 100 / p.quizTotal else 0

    // statusBarsPadding sits before verticalScroll, so that inset stays fixed outside the
    // scrolling content. navigationBarsPadding comes after it and becomes part of the scrolled
    // content, so the last item can scroll clear of the navigation bar.
    Column(Modifier.fillMaxSize().background(asphalt).statusBarsPadding()
        .verticalScroll(rememberScrollState()).navigationBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = JiaKaoDimen.pageH, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            MedalIcon(44); Spacer(Modifier.size(10.dp)); Text("学习勋章", style = t18, color = onBg)
        }
        // clip comes before background so the panel fill follows the rounded corners, and the
        // padding after it is inner spacing.
        Column(Modifier.fillMaxWidth().padding(horizontal = JiaKaoDimen.pageH)
            .clip(RoundedCornerShape(JiaKaoDimen.radiusCard)).background(panel).padding(16.dp)) {
            Text("勋章墙 · 已获 $earned / $total 星", style = t14, color = onBgDim)
            Spacer(Modifier.height(12.dp))
            // Splits the clusters into pairs to form a two-column grid, so an odd count leaves one
            // tile in the last row.
            cs.chunked(2).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { c ->
                        MedalTile(c.name, p.stars[c.id] ?: 0, Modifier.weight(1f))
                    }
                    // Fills the empty half of a short row; without it the lone weighted tile would
                    // stretch across the full width.
                    if (row.size < 2) Spacer(Modifier.weight(1f))
                }
                // Runs after every row, including the last, so the card ends with 10dp plus its
                // 16dp padding.
                Spacer(Modifier.height(10.dp))
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth().padding(horizontal = JiaKaoDimen.pageH), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StatCell("里程", "${p.mileage}", Modifier.weight(1f))
            StatCell("正确率", "$pct%", Modifier.weight(1f))
            StatCell("错题", "${p.wrong.size}", Modifier.weight(1f))
        }
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth().padding(horizontal = JiaKaoDimen.pageH), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StatCell("已判分", "${p.quizTotal}", Modifier.weight(1f))
            StatCell("模拟考", "${p.mocks.size}", Modifier.weight(1f))
            // Counts clusters that have at least one star, shown against the cluster count, for
            // example "3/7".
            StatCell("过关桩", "${p.stars.values.count { it >= 1 }}/${cs.size}", Modifier.weight(1f))
        }
        Spacer(Modifier.height(16.dp))
        Text("系统", style = t14, color = onBgDim, modifier = Modifier.padding(horizontal = JiaKaoDimen.pageH))
        Spacer(Modifier.height(8.dp))
        Column(Modifier.padding(horizontal = JiaKaoDimen.pageH), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // "settings" is the only route this screen sends to onNavigate.
            EntryRow("设置", "协议 · 关于 · 清除数据") { onNavigate("settings") }
        }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun StatCell(k: String, v: String, modifier: Modifier = Modifier) {
    // Shows the value in large accent text above its small faint label.
    Column(modifier.clip(RoundedCornerShape(JiaKaoDimen.radiusSeal)).background(panel).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(v, style = num18, color = accent)
        Spacer(Modifier.height(2.dp))
        Text(k, style = t12, color = onBgFaint)
    }
}

@Composable
fun EntryRow(title: String, desc: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(JiaKaoDimen.radiusSeal)).background(panel)
        .pressable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = t14, color = onBg)
            Spacer(Modifier.height(2.dp))
            Text(desc, style = t12, color = onBgFaint)
        }
        // chevron arrow
        Canvas(Modifier.size(16.dp)) {
            val path = Path().apply {
                // Traces a right-pointing chevron from the upper left (35%, 15%) to the middle
                // right (72%, 50%) and back to the lower left (35%, 85%). The stroke width of 4f
                // is in pixels, not dp.
                moveTo(size.width * 0.35f, size.height * 0.15f)
                lineTo(size.width * 0.72f, size.height * 0.5f)
                lineTo(size.width * 0.35f, size.height * 0.85f)
            }
            drawPath(path, onBgDim, style = Stroke(width = 4f))
        }
    }
}

@Composable
private fun MedalTile(name: String, stars: Int, modifier: Modifier = Modifier) {
    // medal tint grows brighter with the star count
    val tint = when (stars.coerceIn(0, 3)) {
        1 -> amber.copy(alpha = 0.42f)
        2 -> amber.copy(alpha = 0.72f)
        3 -> amber
        else -> onBgFaint
    }
    Column(modifier.clip(RoundedCornerShape(JiaKaoDimen.radiusSeal)).background(asphalt).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        MedalIcon(40, tint)
        Spacer(Modifier.height(6.dp))
        // Prints filled stars followed by hollow ones up to three in total; for example, 2 stars
        // gives "★★☆".
        Text("★".repeat(stars.coerceIn(0, 3)) + "☆".repeat((3 - stars.coerceIn(0, 3)).coerceAtLeast(0)),
            style = t12, color = if (stars > 0) amber else onBgFaint)
        Spacer(Modifier.height(3.dp))
        Text(name, style = t12, color = onBgDim, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun MedalIcon(iconSize: Int, tint: Color = amber) {
    Canvas(Modifier.size(iconSize.dp)) {
        // s is the icon's side length in pixels, and every coordinate below is a fraction of it.
        val s = iconSize.dp.toPx()
        // The medal centre sits at 0.74s. With the rim radius of 0.35s, the top of the disc lands
        // at 0.39s, just under the ribbons, which end at 0.38s.
        val cx = s * 0.5f; val cy = s * 0.42f + s * 0.32f; val r = s * 0.32f
        val ribbonTop = s * 0.02f; val ribbonBot = s * 0.38f
        val path = Path().apply {
            // The left ribbon runs from a point at the top down to a narrow base between cx-0.12s
            // and cx-0.02s; path2 mirrors it on the right.
            moveTo(cx - s * 0.18f, ribbonTop)
            lineTo(cx - s * 0.02f, ribbonBot)
            lineTo(cx - s * 0.12f, ribbonBot)
            close()
        }
        drawPath(path, accent)
        val path2 = Path().apply {
            moveTo(cx + s * 0.18f, ribbonTop)
            lineTo(cx + s * 0.02f, ribbonBot)
            lineTo(cx + s * 0.12f, ribbonBot)
            close()
        }
        drawPath(path2, accent)
        // Draw order matters because each circle covers the last: an accent rim 0.03s wider, then
        // the tinted face, then a translucent inner disc at 62% of the radius.
        drawCircle(accent, radius = r + s * 0.03f, center = Offset(cx, cy))
        drawCircle(tint, radius = r, center = Offset(cx, cy))
        drawCircle(accent.copy(alpha = 0.28f), radius = r * 0.62f, center = Offset(cx, cy))
    }
}
