package com.mirafen.adapp.ui.screens

/**
 * Visible only within this file; equality compares index, label and glyph.
 */
private data class TabDef(val index: Int, val label: String, val glyph: String)
