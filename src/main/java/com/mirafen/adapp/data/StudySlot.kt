/*
 * One planned study session on a date for a cluster; progress fields default to null.
 */
package com.mirafen.adapp.data

data class StudySlot(val id: String, val date: String, val clusterId: String, val plannedMinutes: Int, val startedAt: Long? = null, val completedAt: Long? = null, val actualMinutes: Int? = null, val feedback: String = "")
