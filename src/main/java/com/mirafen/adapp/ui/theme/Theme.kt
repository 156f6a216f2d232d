/*
 * Maps the palette onto Material3 color slots and wraps content in MaterialTheme with that scheme
 * and the app typography.
 */
package com.mirafen.adapp.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 把调色板映射到 Material3 的语义槽
private val LightScheme: ColorScheme = lightColorScheme(
    primary = Amber, onPrimary = InkBrown, primaryContainer = AmberSoft,
    onPrimaryContainer = OnBg, secondary = SignBlue, onSecondary = Color.White,
    background = Asphalt, onBackground = OnBg, surface = Panel, onSurface = OnBg,
    surfaceVariant = PanelWell, onSurfaceVariant = OnBgDim,
    error = Wrong, onError = Color.White,
    outline = Hair, outlineVariant = Hair, scrim = Scrim, surfaceContainer = PanelWell,
)

/**
 * Always applies the light scheme; nothing here switches palettes for system dark mode.
 */
@Composable
fun JiaKaoTheme(content: @Composable () -> Unit) {
    // Content reads MaterialTheme.colorScheme and typography from here; shapes are not passed, so
    // Material's default shapes apply.
    MaterialTheme(
        colorScheme = LightScheme,
        typography = JiaKaoTypography,
        content = content,
    )
}
