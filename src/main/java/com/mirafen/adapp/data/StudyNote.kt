/*
 * One note: id, title, body, clusterId, optional question/slot links, updatedAt.
 */
package com.mirafen.adapp.data

data class StudyNote(
    val id: String,
    val title: String,
    val body: String,
    val clusterId: String,
    val questionId: String = "",
    val slotId: String = "",
    val updatedAt: Long,
)
