/*
 * Renders a scrollable quick reference of penalty-point tiers and fines below a header with a back
 * action. PenaltyScreen stacks ScreenHeader above PenaltyContent. PenaltyContent pulls both lists
 * from Bank and draws one card per tier, then one shared card for all fines. Every act line shows
 * its note only when the note is non-empty.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.PenaltyTier
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.theme.accent
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.hair
import com.mirafen.adapp.ui.theme.num18
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t18

/**
 * 罚分/罚款速查。
 *
 * 数据来自 Bank.penaltyTiers() / Bank.fines()。
 */
@Composable
fun PenaltyScreen(onBack: () -> Unit) {
    // The header sits outside the scrolling column, so it stays in place while only PenaltyContent
    // scrolls.
    Column(Modifier.fillMaxSize().background(asphalt)) {
        ScreenHeader(title = "罚分罚款速查", onBack = onBack)
        PenaltyContent()
    }
}

@Composable
fun PenaltyContent() {
    // Both lists are fetched on every composition without remember, so any cost of these Bank
    // calls repeats on each recomposition.
    val tiers = Bank.penaltyTiers()
    val fines = Bank.fines()

    // Scroll comes before padding, so the horizontal page padding and the navigation-bar inset are
    // part of the scrolled content. The inset keeps the last card from ending up under the system
    // navigation bar.
    Column(Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = JiaKaoDimen.pageH)
        .navigationBarsPadding()
    ) {
        Spacer(Modifier.height(12.dp))
        Text(
            "依据《道路交通安全违法行为记分管理办法》（公安部令第163号）。只列高频核心项。",
            color = onBgFaint, style = t12
        )
        Spacer(Modifier.height(14.dp))

        // An empty tier list shows a not-loaded message, and the forEach below then draws nothing.
        // Fines are checked separately and can still appear.
        if (tiers.isEmpty()) {
            Text("速查数据未加载", color = onBgDim, style = t14)
        }
        tiers.forEach { tier ->
            TierBlock(tier)
            Spacer(Modifier.height(12.dp))
        }

        // When fines is empty, the whole section is skipped, including its title.
        if (fines.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text("罚款速查", color = onBg, style = t18)
            Spacer(Modifier.height(10.dp))
            // Clipping before background makes the panel fill follow the rounded card corners. All
            // fine rows share this one card.
            Column(Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(JiaKaoDimen.radiusCard))
                .background(panel)
            ) {
                fines.forEachIndexed { idx, item ->
                    if (idx > 0) {
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .background(hair)
                        )
                    }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) gives the act and note column whatever width is left after
                        // the 10dp spacer and the amount. Long acts therefore wrap instead of
                        // pushing the amount off screen. Alignment.Top keeps the amount level with
                        // the first line of the act.
                        Column(Modifier.weight(1f)) {
                            Text(item.act, color = onBg, style = t14)
                            if (item.note.isNotEmpty()) {
                                Spacer(Modifier.height(2.dp))
                                Text(item.note, color = onBgFaint, style = t12)
                            }
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(item.amount, color = accent, style = t14)
                    }
                }
            }
        }
        // Leaves trailing space after the last section so it is not flush with the scroll end.
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun TierBlock(tier: PenaltyTier) {
    Column(Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(JiaKaoDimen.radiusCard))
        .background(panel)
    ) {
        // 档位头：分数 + 档位标题
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Points are turned into text with a string template and shown in the accent colour,
            // ahead of the tier title.
            Text("${tier.points}", color = accent, style = num18)
            Spacer(Modifier.width(8.dp))
            Text(tier.title, color = onBg, style = t18)
        }
        // A single hairline separates the tier header from its items. The items themselves have no
        // dividers between them, unlike the fine rows.
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(hair)
        )
        // If a tier has no items, its card shows only the header and the hairline.
        tier.items.forEach { item ->
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(item.act, color = onBg, style = t14)
                if (item.note.isNotEmpty()) {
                    Spacer(Modifier.height(2.dp))
                    Text(item.note, color = onBgFaint, style = t12)
                }
            }
        }
    }
}
