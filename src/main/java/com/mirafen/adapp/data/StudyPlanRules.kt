/*
 * Validates plan fields and moves a slot from planned to started to completed. Each step returns a
 * copy.
 */
package com.mirafen.adapp.data

import java.time.LocalDate

object StudyPlanRules {
    fun validate(date: String, cluster: String, minutes: Int) {
        // A date that is not ISO, such as "2024/01/05", throws DateTimeParseException from parse
        // rather than reaching this message.
        require(LocalDate.parse(date).year in 2000..2100) { "日期须在2000至2100年" }
        require(cluster.isNotBlank()) { "请选择主题" }
        require(minutes in 1..480) { "计划分钟须为1至480" }
    }

    fun revise(slot: StudySlot, date: String, cluster: String, minutes: Int): StudySlot {
        validate(date, cluster, minutes)
        // Completed slots cannot be revised.
        require(slot.completedAt == null) { "已完成记录保留原计划，请新建安排" }
        return slot.copy(date = date, clusterId = cluster, plannedMinutes = minutes)
    }

    /**
     * An already started or completed slot is returned unchanged, so the first start time is kept.
     */
    fun start(slot: StudySlot, now: Long): StudySlot =
        if (slot.startedAt != null || slot.completedAt != null) slot else slot.copy(startedAt = now)

    fun complete(slot: StudySlot, minutes: Int, feedback: String, now: Long): StudySlot {
        if (slot.completedAt != null) return slot
        require(slot.startedAt != null) { "请先开始本次学习" }
        require(minutes in 1..480) { "实际分钟须为1至480" }
        // Length is checked before trimming, so " x " passes and is stored as "x".
        require(feedback.isNotBlank() && feedback.length <= 500) { "请填写1至500字真实反馈" }
        val text = feedback.trim()
        return slot.copy(completedAt = now, actualMinutes = minutes, feedback = text)
    }
}
