/*
 * Shows the app's main area as five bottom tabs. A saved tab index picks which screen fills the
 * content area, and a navigation bar laid over the bottom edge changes that index. Each screen
 * except the review tab gets onNavigate so it can open routes outside the tabs.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirafen.adapp.ui.navigation.Routes

// Bottom navigation scaffold: 计划 / 练习 / 速查 / 错题 / 我的.
@Composable
fun MainScreen(onNavigate: (String) -> Unit) {
    // rememberSaveable keeps the chosen tab through configuration changes and saved-state
    // restoration. The first launch starts on TAB_LEARN.
    var tabIndex by rememberSaveable { mutableIntStateOf(Routes.TAB_LEARN) }
    // The order of this list sets the left-to-right order of the bar items.
    val tabs = listOf(
        TabDef(Routes.TAB_LEARN, "计划", "计"),
        TabDef(Routes.TAB_PRACTICE, "练习", "练"),
        TabDef(Routes.TAB_GUIDE, "速查", "查"),
        TabDef(Routes.TAB_REVIEW, "错题", "题"),
        TabDef(Routes.TAB_MINE, "我的", "我"),
    )
    Box(modifier = Modifier.fillMaxSize()) {
        // The bottom padding, the navigation bar's 80 dp plus the system navigation bar inset, keeps
        // tab content from running under the navigation bar, which is drawn over it in the same Box.
        Box(modifier = Modifier.fillMaxSize().navigationBarsPadding().padding(bottom = 80.dp)) {
            // Any index that matches none of the first four constants, including TAB_MINE, falls
            // through to MineScreen.
            when (tabIndex) {
                Routes.TAB_LEARN -> StudyDashboard(onNavigate)
                Routes.TAB_PRACTICE -> PracticeScreen(onNavigate)
                Routes.TAB_GUIDE -> GuideScreen(onNavigate)
                Routes.TAB_REVIEW -> ReviewScreen(onBack = null)
                else -> MineScreen(onNavigate)
            }
        }
        // This is declared after the content Box, so it draws on top of it, pinned to the bottom
        // edge.
        NavigationBar(modifier = Modifier.align(Alignment.BottomCenter)) {
            tabs.forEach { t ->
                val selected = tabIndex == t.index
                // Tapping an item only writes tabIndex. The write recomposes the when above, which
                // swaps the screen in place with no navigation call.
                NavigationBarItem(
                    selected = selected,
                    onClick = { tabIndex = t.index },
                    icon = { Text(t.glyph, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
                    label = { Text(t.label) },
                )
            }
        }
    }
}

/**
 * index is compared with the Routes tab constants. glyph is a single character rendered as text
 * instead of an icon.
 */
private data class TabDef(val index: Int, val label: String, val glyph: String)
