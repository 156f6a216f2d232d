/*
 * Fixed corner radii, heights and spacings shared across the UI.
 */
package com.mirafen.adapp.ui.theme

import androidx.compose.ui.unit.dp

/** 圆角/尺寸常量。 */
object JiaKaoDimen {
    val radiusCard = 14.dp          // 面板圆角
    val radiusSeal = 10.dp
    /**
     * 999.dp exceeds half of any usual height, so the corners clamp into fully round pill ends.
     */
    val radiusPill = 999.dp
    val ctaHeight = 52.dp
    val touchMin = 48.dp

    /** 底栏高度 */
    val gearBarHeight = 58.dp

    /** 里程碑横条高度 */
    val milestoneBarHeight = 88.dp

    /** 页横距；blockV=卡间距 */
    val pageH = 20.dp
    val blockV = 14.dp
}
