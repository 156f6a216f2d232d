/*
 * Renders a static about page: a fixed header tied to the caller's back callback, above a
 * scrollable, centered body with the icon, title, version, two rounded panel cards and a closing
 * disclaimer. The only state is the remembered scroll position, and colors, text styles and
 * spacing all come from the theme.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.ui.components.AppIcon
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t18
import com.mirafen.adapp.ui.theme.t26

/** 关于页：应用图标、名称、版本、说明卡片与运营主体。 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // The outer column fills the screen and paints the asphalt background, so the header and the
    // scrolling body share one backdrop.
    Column(Modifier.fillMaxSize().background(asphalt)) {
        // The header sits outside the scrolling column, so it stays in place while the body
        // scrolls. onBack is passed through unchanged.
        ScreenHeader("关于", onBack)
        // verticalScroll comes before the padding modifiers, so the horizontal padding and the
        // navigation-bar inset are applied to the scrolled content. This lets the last line scroll
        // clear of the system bar.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(28.dp))
            AppIcon(72)
            Spacer(Modifier.height(12.dp))
            Text("明途学驾考", color = onBg, style = t26)
            Spacer(Modifier.height(6.dp))
            Text("版本 1.0.0", color = onBgDim, style = t14)
            Spacer(Modifier.height(24.dp))

            // clip runs before background so the panel color follows the rounded corners. padding
            // runs last so the 16dp inset falls inside the colored area.
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(JiaKaoDimen.radiusCard)).background(panel).padding(16.dp),
            ) {
                Text("考点闯关地图 · 科目一/科目四理论学习", color = onBg, style = t14)
                Spacer(Modifier.height(8.dp))
                Text("学习数据只保存在本机。协议已内置在应用中，离线可随时查看。", color = onBgDim, style = t12)
            }

            Spacer(Modifier.height(16.dp))
            // This card uses the same clip, background and padding order as the card above.
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(JiaKaoDimen.radiusCard)).background(panel).padding(16.dp),
            ) {
                Text("运营主体", color = onBgFaint, style = t12)
                Spacer(Modifier.height(4.dp))
                Text("示例企业", color = onBg, style = t18)
            }

            Spacer(Modifier.height(16.dp))
            Text("题库与标志依据现行道路交通安全法律法规整理，仅供学习参考。", color = onBgFaint, style = t12)
            // The trailing spacer leaves room below the disclaimer at the end of the scroll.
            Spacer(Modifier.height(24.dp))
        }
    }
}
