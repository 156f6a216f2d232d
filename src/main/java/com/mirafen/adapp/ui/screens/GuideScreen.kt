/*
 * Builds a quick-reference screen with a title bar, a two-button toggle and a body that switches
 * between sign content and penalty content. GuideScreen holds the selected index in saveable
 * state. Each GuideSeg button writes that index back through its click lambda. The body is picked
 * from the index on every recomposition, and onNavigate is handed only to the sign content.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.amber
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.hair
import com.mirafen.adapp.ui.theme.inkBrown
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.pressable
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t18

@Composable
fun GuideScreen(onNavigate: (String) -> Unit) {
    // rememberSaveable keeps the choice across configuration changes; any value other than 0 falls
    // through to the penalty content.
    var seg by rememberSaveable { mutableIntStateOf(0) } // 0 标志 1 处罚
    Column(
        Modifier
            .fillMaxSize()
            .background(asphalt)
            .statusBarsPadding(),
    ) {
        // top bar
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = JiaKaoDimen.pageH, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("速查", style = t18, color = onBg)
            // The weighted spacer takes all leftover width, pushing the count text to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // The sign count is read from Bank.signs() whenever this row recomposes, while the
            // scoring-tier part of the label is fixed text.
            Text(
                "${Bank.signs().size} 枚标志 · 五档记分",
                style = t12,
                color = onBgFaint,
            )
        }
        // segmented control
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = JiaKaoDimen.pageH),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Equal weights split the row width evenly between the two buttons; a click sets seg,
            // which recomposes the screen with the new body.
            GuideSeg("标志图鉴", seg == 0, Modifier.weight(1f)) { seg = 0 }
            GuideSeg("罚分罚款", seg == 1, Modifier.weight(1f)) { seg = 1 }
        }
        Spacer(Modifier.height(4.dp))
        // Only one branch is in composition at a time, so state remembered inside the hidden
        // branch is dropped when switching.
        if (seg == 0) SignGuideContent(onNavigate) else PenaltyContent()
    }
}

@Composable
private fun GuideSeg(label: String, selected: Boolean, mod: Modifier = Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(JiaKaoDimen.radiusSeal)
    // Clipping comes before the background so the fill follows the rounded shape; only the
    // unselected button gets the hairline border.
    Row(
        mod
            .height(44.dp)
            .clip(shape)
            .background(if (selected) amber else panel)
            .then(if (selected) Modifier else Modifier.border(1.dp, hair, shape))
            .pressable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The text colour flips with the fill so the label stays readable on either background.
        Text(label, style = t14, color = if (selected) inkBrown else onBgDim)
    }
}
