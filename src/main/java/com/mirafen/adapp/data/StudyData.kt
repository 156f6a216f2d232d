/*
 * Root container for saved study slots and notes, with version defaulting to 1.
 */
package com.mirafen.adapp.data

data class StudyData(
    val version: Int = 1,
    val slots: List<StudySlot> = emptyList(),
    val notes: List<StudyNote> = emptyList(),
)
