/*
 * Shows a consent gate with a welcome card, a short data statement, two agreement links and agree
 * and exit buttons. Tapping a link replaces the whole screen with that agreement's full text. A
 * single nullable key, `doc`, held in PrivacyOverlay, decides which of the two views is rendered.
 * PrivacyNotice reports link taps upward through onDocClick, and DocLink turns a press into that
 * callback. The two back handlers are keyed on `doc` so that back behaves differently in each
 * view.
 */
package com.mirafen.adapp.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.ui.components.GhostCta
import com.mirafen.adapp.ui.components.PrimaryCta
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.accent
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.hair
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.pressable
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t26

/**
 * 隐私政策与用户协议说明：展示信息说明与协议入口，由用户选择同意或退出。
 *
 * 实现：展示说明（文档入口 + 同意 / 退出按钮），点击文档入口在本页内打开协议全文；可经 [BackHandler] 退出应用。
 */
@Composable
fun PrivacyOverlay(onAgree: () -> Unit, onExit: () -> Unit) {
    // 页内查看全文的文档类型（"user"|"privacy"|null=隐藏）
    var doc by remember { mutableStateOf<String?>(null) }
    // 看全文时返回只关协议页；未同意时返回退出应用
    BackHandler(enabled = doc == null) { onExit() }
    // The two enabled conditions are exact opposites, so only one handler is active at a time.
    // Their registration order therefore never decides which one consumes a back press.
    BackHandler(enabled = doc != null) { doc = null }

    if (doc != null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(asphalt),
        ) {
            // Any key other than "privacy" gets the user-agreement title, so "user" shows 用户协议.
            // The header's back action clears `doc`, which matches the system back button.
            ScreenHeader(if (doc == "privacy") "隐私政策" else "用户协议") { doc = null }
            // The `!!` holds because this branch only runs when `doc` was non-null at the check
            // above. The raw key string is passed on unchanged.
            AgreementContent(doc!!)
        }
    } else {
        // Storing the tapped key in `doc` triggers recomposition into the full-text branch.
        // onAgree and onExit are passed through untouched.
        PrivacyNotice(onAgree, onExit, onDocClick = { doc = it })
    }
}

/** 合规说明本体：说明文字、协议入口与同意 / 退出按钮。 */
@Composable
private fun PrivacyNotice(onAgree: () -> Unit, onExit: () -> Unit, onDocClick: (String) -> Unit) {
    // The horizontal padding comes after verticalScroll, so it insets the scrolled content rather
    // than the scroll viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(asphalt)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The card is clipped before its background is filled, so the fill follows the rounded
        // corners. The border reuses the same shape so its outline lines up with the fill.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(JiaKaoDimen.radiusCard))
                .background(panel)
                .border(1.dp, hair, RoundedCornerShape(JiaKaoDimen.radiusCard))
                .padding(20.dp),
        ) {
            Text("欢迎使用明途学驾考", style = t26, color = onBg)
            Spacer(Modifier.height(12.dp))
            Text(
                "本产品的学习功能在本机使用，无账号注册与登录，协议已内置在应用中，离线即可查看；" +
                        "无广告、无支付、无学习数据上传。学习进度仅保存在本机，卸载应用即清除。",
                style = t14, color = onBgDim,
            )
            Spacer(Modifier.height(12.dp))
            Text("继续使用前，请阅读并同意以下协议（点击即可查看全文）：", style = t14, color = onBgDim)
            Spacer(Modifier.height(10.dp))
            // The keys passed here must match the "privacy" comparison in PrivacyOverlay, or the
            // wrong title is shown.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                DocLink("《用户协议》") { onDocClick("user") }
                DocLink("《隐私政策》") { onDocClick("privacy") }
            }
            Spacer(Modifier.height(8.dp))
            Text("同意后也可随时在「设置」中查看全文。", style = t12, color = onBgFaint)
            Spacer(Modifier.height(18.dp))
            // This composable keeps no record of consent itself. It only forwards the tap to
            // onAgree.
            PrimaryCta("同意并继续") { onAgree() }
            Spacer(Modifier.height(10.dp))
            GhostCta("退出") { onExit() }
        }
        Spacer(Modifier.height(16.dp))
        Text("示例公司", style = t12, color = onBgFaint)
    }
}

/** 协议链接：带边框的可点击小药丸，点击打开对应文档。 */
@Composable
private fun DocLink(text: String, onClick: () -> Unit) {
    // pressable is applied before padding, so the padded area of the pill belongs to the pressable
    // region.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(JiaKaoDimen.radiusSeal))
            .background(asphalt)
            .border(1.dp, hair, RoundedCornerShape(JiaKaoDimen.radiusSeal))
            .pressable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Text(text, style = t14, color = accent, textDecoration = TextDecoration.Underline)
    }
}
