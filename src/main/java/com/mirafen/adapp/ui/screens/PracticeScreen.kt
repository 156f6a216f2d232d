/*
 * Builds the practice screen as a single scrolling Compose column. It reads `ProgressStore.state`
 * and `Bank.clusters()` on each composition and derives today's daily-quiz progress. It then lays
 * out a daily-quiz banner, a horizontal row holding the mock-exam card, and a two-column grid of
 * cluster tiles. Every tap is handed to the caller through `onNavigate` as a route string:
 * "daily", "mock" or `Routes.checkpoint(id)`. The private composables below only draw the values
 * they are passed; whether a tile is locked is decided here through `QuizEngine.isUnlocked`.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.engine.QuizEngine
import com.mirafen.adapp.ui.components.StarRow
import com.mirafen.adapp.ui.navigation.Routes
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.accent
import com.mirafen.adapp.ui.theme.amber
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.hair
import com.mirafen.adapp.ui.theme.inkBrown
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.panelWell
import com.mirafen.adapp.ui.theme.pressable
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t18
import com.mirafen.adapp.ui.theme.t26

import java.time.ZoneId
import java.time.ZonedDateTime

/** 练习页：每日一测入口、全真模拟卡片 + 知识点闯关网格。*/
@Composable
fun PracticeScreen(onNavigate: (String) -> Unit) {
    val s = ProgressStore.state
    // The ISO-8601 text of the local date in the device's time zone is the key into `s.daily`, so
    // "today" changes at local midnight.
    val today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().toString()
    // A day with no entry yet falls back to 0 answered and not stamped, so a fresh day shows every
    // dot empty and the "开始答题" label.
    val doneToday = s.daily[today]?.answered ?: 0
    val stampedToday = s.daily[today]?.stamped ?: false
    val clusters = Bank.clusters()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(asphalt)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
    ) {
        // 主任务卡：每日一测 + 自绘插画
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = JiaKaoDimen.pageH, vertical = 16.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(accent)
        ) {
            // The artwork box is declared before the text column, so the column draws over it; the
            // artwork stays pinned to the banner's bottom-end corner.
            Box(modifier = Modifier.align(Alignment.BottomEnd).padding(end = 4.dp)) {
                PracticeArtwork(modifier = Modifier.size(96.dp))
            }
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
            Text("今日任务", color = Color.White.copy(alpha = 0.7f), style = t12)
            Spacer(Modifier.height(6.dp))
            Text("每日一测", color = Color.White, style = t26, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("跨考点抽 10 题 · 当日交卷盖章", color = Color.White.copy(alpha = 0.75f), style = t12)
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(JiaKaoDimen.radiusPill))
                        .background(amber)
                        .pressable { onNavigate("daily") }
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                ) {
                    // Only the label depends on `stampedToday`; the button navigates to "daily"
                    // whether or not today is already stamped.
                    Text(
                        if (stampedToday) "今日已盖章 · 再练一轮" else "开始答题",
                        color = inkBrown, style = t14, fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // The total is fixed at 10 to match the "10 题" subtitle. A `done` value above 10
                // fills all dots and a value of 0 or less fills none, because each dot only checks
                // `i < done`.
                ProgressDots(done = doneToday, total = 10)
            }
            } // task info
        } // banner

        LazyRow(
            contentPadding = PaddingValues(horizontal = JiaKaoDimen.pageH),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                // With no mock records, `lastOrNull` gives null and the subtitle falls back to the
                // static "100 题 · 45 分钟"; otherwise it shows the score of the last record in the
                // list.
                val lastMock = s.mocks.lastOrNull()
                QuickCard(
                    "全真模拟",
                    lastMock?.let { "上次 ${it.score} 分" } ?: "100 题 · 45 分钟",
                    onClick = { onNavigate("mock") },
                )
            }
        }

        Spacer(Modifier.height(22.dp))
        // —— 知识点闯关 ——
        Text("按考点练习",
            modifier = Modifier.padding(horizontal = JiaKaoDimen.pageH),
            color = onBg, style = t18, fontWeight = FontWeight.SemiBold)
        Text("顺序解锁 · 每站快测 5 题拿星",
            modifier = Modifier.padding(horizontal = JiaKaoDimen.pageH, vertical = 4.dp),
            color = onBgFaint, style = t12)
        Spacer(Modifier.height(8.dp))

        // `chunked(2)` pairs the clusters into rows, and an odd count leaves a final row of one.
        // For example, 5 clusters give rows of 2, 2 and 1.
        clusters.chunked(2).forEach { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = JiaKaoDimen.pageH, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { c ->
                    val idx = clusters.indexOf(c)
                    val stars = s.stars[c.id] ?: 0
                    // The unlock check receives this position, a star lookup that treats a missing
                    // id as 0 stars, and the ordered list of all cluster ids. The tile's styling
                    // and its click handling both follow the result.
                    val unlocked = QuizEngine.isUnlocked(idx, { s.stars[it] ?: 0 }, clusters.map { it.id })
                    // The size of the cluster's question list is shown as the tile's "N 题" count,
                    // and only while the tile is unlocked.
                    val count = Bank.questionsOf(c.id).size
                    ClusterTile(
                        number = idx + 1,
                        name = c.name,
                        count = count,
                        stars = stars,
                        unlocked = unlocked,
                        modifier = Modifier.weight(1f),
                        onClick = { if (unlocked) onNavigate(Routes.checkpoint(c.id)) },
                    )
                }
                // A lone tile in the last row gets a weighted spacer beside it, so it keeps half
                // the width instead of stretching across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(32.dp))
    }
}

/** 答题进度点：已答琥珀、待答淡白。*/
@Composable
private fun ProgressDots(done: Int, total: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        // One 8dp circle is drawn per index from 0 to total−1. Indices below `done` are amber and
        // the rest are translucent white.
        for (i in 0 until total) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (i < done) amber else Color.White.copy(alpha = 0.25f)),
            )
        }
    }
}

@Composable
private fun QuickCard(title: String, subtitle: String, onClick: () -> Unit) {
    // The card has a fixed 190dp width so it keeps a definite size inside the `LazyRow`. The
    // subtitle is capped at one line so a long score text cannot make the card taller.
    Row(
            modifier = Modifier
                .width(190.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(panel)
                .border(1.dp, hair, RoundedCornerShape(14.dp))
                .pressable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted text column takes all the width the arrow does not use, which keeps the
            // arrow at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = onBg, style = t14, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = onBgFaint, style = t12, maxLines = 1)
            }
            Text("→", color = accent, style = t18, fontWeight = FontWeight.Bold)
        }
}

@Composable
private fun ClusterTile(
    number: Int,
    name: String,
    count: Int,
    stars: Int,
    unlocked: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // A locked tile uses the `panelWell` background and `hair` border. An unlocked tile uses
    // `panel`, and its border turns translucent accent only once it has at least one star. The
    // number in the corner is zero-padded to two digits, so 6 is shown as "06".
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (unlocked) panel else panelWell)
            .border(1.dp, if (unlocked && stars > 0) accent.copy(alpha = 0.35f) else hair, RoundedCornerShape(14.dp))
            .pressable(enabled = unlocked, onClick = onClick)
            .padding(14.dp),
    ) {
        // 右上角粗体考点序号（未解锁低透明）
        Text(
            "%02d".format(number),
            modifier = Modifier.align(Alignment.TopEnd),
            color = if (unlocked) accent.copy(alpha = 0.18f) else onBgFaint.copy(alpha = 0.3f),
            style = t26, fontWeight = FontWeight.Bold,
        )
        // The name and details are anchored bottom-start in the same box as the top-end number.
        // The name is limited to two lines.
        Column(modifier = Modifier.align(Alignment.BottomStart)) {
            Text(
                name,
                color = if (unlocked) onBg else onBgDim,
                style = t14,
                fontWeight = if (unlocked) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 2,
            )
            Spacer(Modifier.height(4.dp))
            // A locked tile shows "未解锁" in place of the question count.
            Text(
                if (unlocked) "$count 题" else "未解锁",
                color = onBgFaint, style = t12,
            )
            Spacer(Modifier.height(6.dp))
            // Unlocked tiles show a star row filled to `stars`; locked tiles show the "先过上一站" pill
            // in its place.
            if (unlocked) {
                StarRow(filled = stars, starSize = 12)   // 固定尺寸星级
            } else {
                // 锁定 pill
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(hair.copy(alpha = 0.6f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    Text("先过上一站", color = onBgFaint, style = t12)
                }
            }
        }
    }
}
