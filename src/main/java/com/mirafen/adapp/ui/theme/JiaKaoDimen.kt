package com.mirafen.adapp.ui.theme

import androidx.compose.ui.unit.dp

/** 圆角/尺寸常量。 */
object JiaKaoDimen {
    val RadiusCard = 14.dp          // 面板圆角
    val RadiusSeal = 10.dp
    /**
     * Larger than half of any realistic height, so rounded corners reach full pill ends.
     */
    val RadiusPill = 999.dp
    val CtaHeight = 52.dp
    val TouchMin = 48.dp

    /** 底栏高度 */
    val GearBarHeight = 58.dp

    /** 里程碑横条高度 */
    val MilestoneBarHeight = 88.dp

    /** 页横距；BlockV=卡间距 */
    val PageH = 20.dp
    val BlockV = 14.dp
}
