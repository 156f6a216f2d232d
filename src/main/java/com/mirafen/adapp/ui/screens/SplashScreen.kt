/*
 * Shows a full-screen splash that fades in its content while an odometer reading flips from 0000
 * to 0001, then calls onDone. A one-shot effect sets a remembered flag, and that flag drives one
 * animated progress value, which sets both the column's alpha and the odometer text.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.ui.components.AppIcon
import com.mirafen.adapp.ui.theme.accent
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.num26
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.onBgFaint
import com.mirafen.adapp.ui.theme.t14

import kotlinx.coroutines.delay

/** Splash — 0000 → 0001 odometer + app icon, then calls [onDone]. */
@Composable
fun SplashScreen(onDone: () -> Unit) {
    var started by remember { mutableStateOf(false) }
    // Progress moves from 0 to 1 over 520 ms once started becomes true, so the first frame draws
    // the dim "0000" state.
    val progress by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(520),
        label = "odometer",
    )
    // The Unit key runs this effect only once per entry into composition. The 900 ms wait starts
    // as the animation does, so the animation ends about 380 ms before onDone.
    LaunchedEffect(Unit) {
        started = true
        delay(900)
        onDone()
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(asphalt),
        contentAlignment = Alignment.Center,
    ) {
        // Maps progress 0 to alpha 0.35 and progress 1 to full opacity; for example, progress 0.5
        // gives 0.675.
        Column(
            Modifier.alpha(0.35f + 0.65f * progress),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            AppIcon(iconSize = 128)
            Spacer(Modifier.height(18.dp))
            // Flips the reading once progress passes 0.55, partway through the tween.
            Text(
                text = if (progress > 0.55f) "0001" else "0000",
                color = accent,
                style = num26,
            )
            Spacer(Modifier.height(10.dp))
            Text("优学旅程 · 第 1 公里", color = onBgDim, style = t14)
            Spacer(Modifier.height(4.dp))
            Text("明途学驾考", color = onBgFaint, style = t14)
        }
    }
}
