/*
 * Renders one of two built-in legal texts as a scrollable card under a header. AgreementScreen
 * picks the header title from the route key and passes that key on to AgreementContent, which
 * picks the section list. Both test for exactly "privacy", so any other key, including an unknown
 * one, shows the user agreement. Each document is a list of title-to-body pairs drawn in order,
 * followed by a fixed operator line.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t18

/** 协议页（路由 agreement/{key}）：除 "privacy" 外均显示用户协议。 */
@Composable
fun AgreementScreen(navController: NavController, key: String) {
    Column(Modifier.fillMaxSize().background(asphalt)) {
        // The header's back action pops this route off the navigation back stack.
        ScreenHeader(if (key == "privacy") "隐私政策" else "用户协议") { navController.popBackStack() }
        AgreementContent(key)
    }
}

/** 协议全文（可滚动）；doc 为 "privacy" 时是隐私政策，否则是用户协议。 */
@Composable
fun AgreementContent(doc: String) {
    val sections = if (doc == "privacy") PRIVACY_POLICY else USER_AGREEMENT
    // Padding comes after verticalScroll, so the page padding and the navigation-bar inset sit
    // inside the scrolled content. The bottom inset keeps the last line clear of the system bar
    // once the user scrolls to the end.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding()
    ) {
        Spacer(Modifier.height(12.dp))
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(JiaKaoDimen.radiusCard)).background(panel).padding(16.dp),
        ) {
            // Each Pair is destructured into title and body, and the sections draw in list order.
            // Each one ends with a 14 dp gap, so the operator line sits below the last gap.
            sections.forEach { (title, body) ->
                Text(title, color = onBg, style = t18)
                Spacer(Modifier.height(6.dp))
                Text(body, color = onBg, style = t14)
                Spacer(Modifier.height(14.dp))
            }
            Text("运营主体：示例公司", color = onBgFaint, style = t12)
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Section pairs for the user agreement, shown for any key other than "privacy".
 */
private val USER_AGREEMENT = listOf(
    "一、服务内容" to "明途学驾考为机动车驾驶人科目一、科目四理论学习工具，提供考点练习、每日一测、模拟考试、错题复习、标志与记分速查及学习手帐。全部学习功能在本机离线使用。",
    "二、账号与费用" to "本应用无账号注册与登录，无广告，无任何支付或收费项目。",
    "三、学习内容" to "题库与标志依据现行道路交通安全法律法规整理，仅供学习参考；模拟考试为学习自测，成绩无官方效力。",
    "四、数据保存" to "学习进度与手帐仅保存在本设备上，不上传，卸载应用即删除；学习进度也可在「设置」中清除，清除后无法恢复。",
    "五、协议变更" to "协议内置在应用中，随版本更新，可在「设置」中随时查看全文。",
)

private val PRIVACY_POLICY = listOf(
    "一、我们收集的信息" to "本应用不收集、不上传任何个人信息或学习数据，不要求账号注册与登录，不接入广告或支付服务。",
    "二、本机存储" to "学习进度（星级、错题、每日一测与模拟考记录）、学习手帐和隐私同意状态仅保存在本设备的应用私有目录中。",
    "三、网络与权限" to "学习功能离线可用，不申请网络或其他敏感权限。",
    "四、删除" to "可在「设置」中清除学习进度；卸载应用时本机数据（含学习手帐）一并清除。",
)
