/*
 * Hosts MainScreen inside JiaKaoTheme on the theme background, limited to the safe drawing area
 * and to a column at most 640 dp wide. While this composable is in composition, it asks the window
 * for light status and navigation bar appearance, and it sets both flags back to false when it
 * leaves. The onNavigate callback is passed straight through to MainScreen.
 */
package com.mirafen.adapp.ui.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.mirafen.adapp.ui.theme.JiaKaoTheme

@Composable
fun ProductRoot(onNavigate: (String) -> Unit) {
    val view = LocalView.current
    // Keyed on the view, so if the view changes the old effect is disposed and the bar flags are
    // applied again.
    DisposableEffect(view) {
        // If the view's context is not an Activity, the controller is null and both the setting
        // and the reset are skipped.
        val activity = view.context as? Activity
        val controller = activity?.let { act ->
            WindowCompat.getInsetsController(act.window, view)
        }
        controller?.isAppearanceLightStatusBars = true
        controller?.isAppearanceLightNavigationBars = true
        // The reset always writes false, whatever the flags were before this effect set them.
        onDispose {
            controller?.isAppearanceLightStatusBars = false
            controller?.isAppearanceLightNavigationBars = false
        }
    }
    JiaKaoTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding(),
            contentAlignment = Alignment.TopCenter
        ) {
            Box(
                modifier = Modifier
                    .widthIn(max = 640.dp)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                MainScreen(onNavigate = onNavigate)
            }
        }
    }
}
