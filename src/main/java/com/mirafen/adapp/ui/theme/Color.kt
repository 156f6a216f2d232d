package com.mirafen.adapp.ui.theme

import androidx.compose.ui.graphics.Color

// 柏油（白天）调色板。
val Asphalt = Color(0xFFFCFAF4)   // 米白底
val Panel = Color(0xFFFFFFFF)     // 面板纯白
val PanelWell = Color(0xFFF5EEE5) // 凹槽（比面板微暗的一层）
val Hair = Color(0xFFE5DFD5)      // 发丝线
/**
 * Alpha 0xE6 is 230/255, about 90% opaque, so content behind still shows faintly.
 */
val Scrim = Color(0xE6F5F2EA)

// 地图配色
val MapPaper = Color(0xFFF6F1E7)
val MapInk = Color(0xFF3B3226)
val MapInkDim = Color(0xFF8A7F6B)

// 金
val Amber = Color(0xFFFFB73F)
val AmberDeep = Color(0xFFC67F12)
/**
 * Same RGB as Amber at alpha 0x33, about 20%. Change both together.
 */
val AmberSoft = Color(0x33FFB73F)
val InkBrown = Color(0xFF2A1A00)

val OnBg = Color(0xFF26332F)       // 正文
val OnBgDim = Color(0xFF5C6370)    // 次文
val OnBgFaint = Color(0xFF9AA0AA)  // 淡墨
// 强调色
val Accent = Color(0xFF253B63)
// 路牌蓝
val SignBlue = Color(0xFF2B5FBF)
// 路牌黄
val SignYellow = Color(0xFFF2C230)

// 对/错的语义色
val Correct = Color(0xFF2F8F5B)
val Wrong = Color(0xFFC24132)

val Star = Amber      // 与 Amber 同义
