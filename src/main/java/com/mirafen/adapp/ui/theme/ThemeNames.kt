package com.mirafen.adapp.ui.theme

// Lower-case names that the screens read for the palette in Color.kt and the type scale in
// Type.kt. Plain vals, so DrawScope code can read them outside composition.
val asphalt = Asphalt
val panel = Panel
val panelWell = PanelWell
val hair = Hair
val amber = Amber
val amberDeep = AmberDeep
val inkBrown = InkBrown
val onBg = OnBg
val onBgDim = OnBgDim
val onBgFaint = OnBgFaint
val accent = Accent
val signBlue = SignBlue
val signYellow = SignYellow
val correct = Correct
val wrong = Wrong

val t12 = T12
val t14 = T14
val t18 = T18
val t26 = T26
val num18 = Num18
val num26 = Num26
