package com.mirafen.adapp.ui.screens

// ─────────────────────────── exam session ───────────────────────

private enum class Phase { INTRO, EXAM, RESULT }
