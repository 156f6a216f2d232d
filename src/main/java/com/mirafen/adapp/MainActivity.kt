/*
 * Applies the app theme, draws transparent dark status and navigation bars edge to edge, and hosts
 * the Compose AppRoot inside JiaKaoTheme.
 */
package com.mirafen.adapp

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.mirafen.adapp.ui.theme.JiaKaoTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the window is created with this theme.
        setTheme(R.style.Theme_APP)
        super.onCreate(savedInstanceState)
        // 状态栏与导航栏均为透明深色样式
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        setContent {
            JiaKaoTheme {
                // AppRoot's close callback finishes this activity.
                AppRoot(onClose = { finish() })
            }
        }
    }
}
