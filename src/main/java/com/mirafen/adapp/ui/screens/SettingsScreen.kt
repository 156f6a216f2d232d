/*
 * Lists settings entries that open the two agreement pages and the about page through the caller's
 * onNavigate, plus one entry that wipes local learning progress. The clear entry calls
 * ProgressStore.clearAll directly, then switches its subtitle to a confirmation through local
 * state.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.navigation.Routes
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.asphalt

/** 设置页：两份协议、关于，以及清除本机学习进度。 */
@Composable
fun SettingsScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // Held only in remember, so the confirmation resets when the screen leaves composition. It
    // shows that a tap happened on this visit, not what the store currently holds.
    var cleared by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(asphalt)) {
        ScreenHeader("设置", onBack)
        Column(
            Modifier.padding(horizontal = JiaKaoDimen.pageH, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            EntryRow("《用户协议》", "查看全文") { onNavigate(Routes.agreement("user")) }
            EntryRow("《隐私政策》", "查看全文") { onNavigate(Routes.agreement("privacy")) }
            EntryRow("关于", "版本与运营主体") { onNavigate(Routes.ABOUT) }
            EntryRow("清除学习数据", if (cleared) "已清除本机学习进度" else "星级、错题、每日一测与模拟考记录") {
                ProgressStore.clearAll()
                cleared = true
            }
        }
    }
}
