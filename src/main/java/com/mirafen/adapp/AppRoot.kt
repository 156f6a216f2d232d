/*
 * Shows the privacy overlay until the stored "privacy_ack" flag is true, then loads Bank and
 * ProgressStore and shows AppNav. Agreeing stores the flag and loads both stores before it flips
 * the state, so AppNav composes only after they are loaded.
 */
package com.mirafen.adapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.ui.navigation.AppNav
import com.mirafen.adapp.ui.screens.PrivacyOverlay
import com.mirafen.adapp.util.Prefs

@Composable
fun AppRoot(onClose: () -> Unit) {
    val context = LocalContext.current
    // Read once; remember keeps the value across recompositions until onAgree sets it.
    var privacyAccepted by remember { mutableStateOf(Prefs.getBoolean("privacy_ack", false)) }
    if (privacyAccepted) {
        // 已同意：直接加载题库/数据并进入主功能
        remember {
            Bank.load(context.applicationContext)
            ProgressStore.init(context.applicationContext)
            true
        }
        AppNav()
    } else {
        // 未同意：显示隐私与使用须知
        PrivacyOverlay(
            onAgree = {
                Prefs.putBoolean("privacy_ack", true)
                Bank.load(context.applicationContext)
                ProgressStore.init(context.applicationContext)
                privacyAccepted = true
            },
            onExit = onClose
        )
    }
}
