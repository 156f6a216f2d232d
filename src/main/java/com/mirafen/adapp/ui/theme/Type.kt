/*
 * Sans-serif styles for prose and monospace styles for digits, with the prose ones mapped into
 * Material3 Typography.
 */
package com.mirafen.adapp.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// 字阶：正文用系统无衬线，数字用等宽字体

// —— 正文（无衬线）——
val T12 = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 18.sp)
/**
 * Weight rises with size: Normal up to 14sp, then Medium at 18sp and Bold at 26sp.
 */
val T14 = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 22.sp)
val T18 = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Medium, fontSize = 18.sp, lineHeight = 26.sp)
val T26 = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Bold, fontSize = 26.sp, lineHeight = 34.sp)
// —— 等宽（数字）——
val Num12 = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 17.sp)
/**
 * Equal-width digits keep changing numbers from shifting; line heights run tighter than the T
 * styles, e.g. 24 versus 26 at 18sp.
 */
val Num18 = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Medium, fontSize = 18.sp, lineHeight = 24.sp)
val Num26 = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, fontSize = 26.sp, lineHeight = 32.sp)

/**
 * Num styles are applied directly, not through this Typography; slots left unset keep Material
 * defaults.
 */
val JiaKaoTypography = Typography(
    titleLarge = T26,
    titleMedium = T18,
    bodyMedium = T14,
    bodySmall = T12,
    labelSmall = T12,
)
