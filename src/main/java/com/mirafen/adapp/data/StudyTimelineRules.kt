/*
 * Lists completed slots, optionally for one cluster, and totals their actual minutes.
 */
package com.mirafen.adapp.data

object StudyTimelineRules {
    /**
     * A blank cluster matches all slots; newest completion first.
     */
    fun completed(data: StudyData, cluster: String) = data.slots.filter { it.completedAt != null && (cluster.isBlank() || it.clusterId == cluster) }.sortedByDescending { it.completedAt }
    /**
     * Missing actualMinutes counts as 0.
     */
    fun minutes(data: StudyData, cluster: String) = completed(data, cluster).sumOf { it.actualMinutes ?: 0 }
}
