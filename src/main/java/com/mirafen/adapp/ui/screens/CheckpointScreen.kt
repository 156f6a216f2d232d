/*
 * Shows the detail page for one question cluster, keyed by cid. It reads the cluster, its question
 * count and its saved star count from Bank and ProgressStore, lays them out with the star rules,
 * and passes the quiz route for that cid to onNavigate. Nothing is stored locally, so each
 * recomposition reads the data again.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.ui.components.PrimaryCta
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.components.StarRow
import com.mirafen.adapp.ui.navigation.Routes
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.accent
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t26

/**
 * 关卡详情 —— 显示站序、本站星数、簇内题量与星级规则，再决定要不要开始快测。
 */
@Composable
fun CheckpointScreen(cid: String, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // Null when no cluster has this id; the title then falls back to the raw cid.
    val c = Bank.clusters().find { it.id == cid }
    val total = Bank.questionsOf(cid).size
    // A cluster with no saved entry shows 0 stars.
    val stars = ProgressStore.state.stars[cid] ?: 0

    Column(Modifier.fillMaxSize().background(asphalt)) {
        ScreenHeader("关卡详情", onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding()
        ) {
            Spacer(Modifier.height(20.dp))

            val clusters = Bank.clusters()
            // This is a zero-based position, or -1 when cid is absent, which hides the station
            // line. For example, idx 2 of 12 clusters prints 第 03 站 / 共 12 站, because %02d pads to
            // two digits. The spacer after that line is added only when the line is shown.
            val idx = clusters.indexOfFirst { it.id == cid }
            if (idx >= 0) Text("第 %02d 站 / 共 ${clusters.size} 站".format(idx + 1), color = accent, style = t12).also { Spacer(Modifier.height(6.dp)) }
            Text(c?.name ?: cid, color = onBg, style = t26)
            Spacer(Modifier.height(12.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("本站星数", color = onBgDim, style = t14)
                // The spacer has zero height, so the 8dp horizontal padding on each side only
                // opens a 16dp gap between the label and the stars.
                Spacer(Modifier.height(0.dp).padding(horizontal = 8.dp))
                StarRow(stars)
            }
            Spacer(Modifier.height(8.dp))
            Text("簇内题量 $total 题 · 快测随机抽 5 题", color = onBgDim, style = t14)
            Spacer(Modifier.height(8.dp))
            Text(
                "星级规则：全对 3 星 · 错 1 题 2 星 · 错 2 题 1 星 · ≤2 对不过关（可重打刷星，星数取历史最高）",
                color = onBgDim, style = t12
            )

            Spacer(Modifier.height(28.dp))
            // Passes the same cid on to the quiz route.
            PrimaryCta("开始快测", onClick = { onNavigate(Routes.quiz(cid)) })
            Spacer(Modifier.height(24.dp))
        }
    }
}
