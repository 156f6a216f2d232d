/*
 * Shows the detail page for one traffic sign, looked up by id through Bank.signById. A header with
 * the back callback sits above a scrolling column. That column shows either a not-found message,
 * when the lookup returns null, or two panels: one with the sign's glyph, name and category label,
 * and one with its meaning text.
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
import androidx.compose.foundation.layout.size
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
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.components.SignGlyph
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t26

@Composable
fun SignDetailScreen(signId: String, onBack: () -> Unit) {
    // The lookup is not wrapped in remember, so it runs again on every recomposition of this
    // screen.
    val sign = Bank.signById(signId)

    Column(
        Modifier
            .fillMaxSize()
            .background(asphalt)
    ) {
        ScreenHeader("标志详情", onBack)

        // Horizontal padding and navigation bar padding come after verticalScroll, so they apply
        // to the content inside the scroll. This keeps the last panel clear of the system
        // navigation bar once scrolled to the end.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = JiaKaoDimen.pageH)
                .navigationBarsPadding()
        ) {
            Spacer(Modifier.height(20.dp))

            // A null sign replaces both panels with a single dimmed "sign not found" line.
            if (sign == null) {
                Text("未找到该标志", color = onBgDim, style = t14)
                Spacer(Modifier.height(20.dp))
            } else {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(JiaKaoDimen.radiusCard))
                        .background(panel)
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    SignGlyph(sign, Modifier.size(140.dp))
                    Spacer(Modifier.height(16.dp))
                    Text(sign.name, color = onBg, style = t26)
                    Spacer(Modifier.height(6.dp))
                    // Maps the sign's category code to a label: ban, warning, guide or indication
                    // sign. Any other code, such as an unexpected "x", falls back to the generic
                    // "traffic sign" label rather than failing.
                    val catName = when (sign.cat) {
                        "ban" -> "禁令标志"
                        "warn" -> "警告标志"
                        "guide" -> "指路标志"
                        "indicate" -> "指示标志"
                        else -> "交通标志"
                    }
                    Text(catName, color = onBgDim, style = t12)
                }

                Spacer(Modifier.height(14.dp))
                Text("含义", color = onBgDim, style = t12)
                Spacer(Modifier.height(6.dp))
                // The meaning panel uses the same corner radius and background as the card above,
                // with smaller inner padding.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(JiaKaoDimen.radiusCard))
                        .background(panel)
                        .padding(16.dp)
                ) {
                    Text(sign.mean, color = onBg, style = t14)
                }

                // This spacer leaves a gap below the meaning panel at the end of the scroll.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
