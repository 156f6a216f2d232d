/*
 * Pins the plan, note and timeline rules by the exact messages their IllegalArgumentExceptions
 * carry, so editing a message text breaks these tests. A slot moves from pending to started to
 * completed: revise changes only slots not yet completed, start stamps a time only once, and
 * complete needs a prior start. The assertSame checks show that a step with nothing to do returns
 * the same instance, not a copy. Note search and the timeline both return the newest items first.
 */
package com.mirafen.adapp.data

import java.time.format.DateTimeParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class StudyRulesTest {
    /**
     * Runs the block, expects IllegalArgumentException and returns its message for exact
     * comparison.
     */
    private fun message(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java) { block() }.message

    @Test
    fun planValidationNamesEachBadInput() {
        assertEquals("日期须在2000至2100年", message { StudyPlanRules.validate("1999-12-31", "c01", 10) })
        assertEquals("请选择主题", message { StudyPlanRules.validate("2026-12-01", " ", 10) })
        assertEquals("计划分钟须为1至480", message { StudyPlanRules.validate("2026-12-01", "c01", 481) })
        // An impossible month fails during date parsing, so DateTimeParseException escapes rather
        // than the year-range message.
        assertThrows(DateTimeParseException::class.java) { StudyPlanRules.validate("2026-13-01", "c01", 10) }
    }

    @Test
    fun reviseChangesPendingSlotsOnlyAndStartKeepsTheFirstTime() {
        val slot = StudySlot("s", "2026-12-01", "c01", 10)
        assertEquals(slot.copy(date = "2026-12-02", clusterId = "c02", plannedMinutes = 30), StudyPlanRules.revise(slot, "2026-12-02", "c02", 30))
        val completed = slot.copy(startedAt = 1L, completedAt = 2L, actualMinutes = 5, feedback = "ok")
        // Revising a slot that has completedAt set fails even though the new date, topic and
        // minutes are all valid.
        assertEquals("已完成记录保留原计划，请新建安排", message { StudyPlanRules.revise(completed, "2026-12-02", "c01", 10) })
        val started = StudyPlanRules.start(slot, 100L)
        assertEquals(100L, started.startedAt)
        // Starting an already started slot returns the same object, so startedAt stays 100 and is
        // not replaced by 200.
        assertSame(started, StudyPlanRules.start(started, 200L))
        val completedUnstarted = slot.copy(completedAt = 2L)
        // A slot with completedAt but no startedAt is also returned untouched, so start leaves
        // completed slots alone.
        assertSame(completedUnstarted, StudyPlanRules.start(completedUnstarted, 300L))
    }

    @Test
    fun completeChecksStartMinutesAndFeedbackAndTrimsIt() {
        val slot = StudySlot("s", "2026-12-01", "c01", 10)
        // The checks run in this order: the start comes first, then the actual-minutes range, then
        // the feedback length.
        assertEquals("请先开始本次学习", message { StudyPlanRules.complete(slot, 10, "ok", 5L) })
        val started = slot.copy(startedAt = 1L)
        assertEquals("实际分钟须为1至480", message { StudyPlanRules.complete(started, 0, "ok", 5L) })
        assertEquals("请填写1至500字真实反馈", message { StudyPlanRules.complete(started, 10, "  ", 5L) })
        // 501 characters is one over the 500 limit, while the two-space feedback above fails
        // because it is empty once trimmed.
        assertEquals("请填写1至500字真实反馈", message { StudyPlanRules.complete(started, 10, "a".repeat(501), 5L) })
        val done = StudyPlanRules.complete(started, 10, "  收获  ", 5L)
        assertEquals(Triple(5L, 10, "收获"), Triple(done.completedAt, done.actualMinutes, done.feedback))
        // Completing an already completed slot ignores the invalid new arguments (0 minutes, empty
        // feedback) and returns the slot unchanged.
        assertSame(done, StudyPlanRules.complete(done, 0, "", 9L))
    }

    @Test
    fun notesAreValidatedAndSearchedNewestFirst() {
        assertEquals("标题须为1至80字", message { StudyNotes.validate("a".repeat(81), "body") })
        assertEquals("正文须为1至3000字", message { StudyNotes.validate("title", " ") })
        val old = StudyNote("1", "Signals", "红灯停", "", updatedAt = 1L)
        val new = StudyNote("2", "限速", "城市道路 signals", "", updatedAt = 2L)
        val other = StudyNote("3", "安全带", "系好", "", updatedAt = 3L)
        // A blank query matches every note and returns them by updatedAt 3, 2, 1.
        assertEquals(listOf(other, new, old), StudyNotes.search(listOf(old, new, other), "  "))
        // The query is trimmed and compared without regard to case against both fields: old
        // matches on its title, new only on its body, and other matches neither.
        assertEquals(listOf(new, old), StudyNotes.search(listOf(old, other, new), " SIGNALS "))
    }

    @Test
    fun timelineFiltersCompletedSlotsByTopicNewestFirstAndSumsMinutes() {
        val a = StudySlot("a", "2026-12-01", "c01", 10, 1L, 10L, 12, "x")
        val b = StudySlot("b", "2026-12-02", "c02", 10, 1L, 20L, 30, "y")
        val c = StudySlot("c", "2026-12-03", "c01", 10, 1L, 30L, null, "z")
        val data = StudyData(slots = listOf(a, b, c, StudySlot("p", "2026-12-04", "c01", 10)))
        // Slot p was never completed, so it is dropped; an empty topic id applies no topic filter.
        assertEquals(listOf(c, b, a), StudyTimelineRules.completed(data, ""))
        assertEquals(listOf(c, a), StudyTimelineRules.completed(data, "c01"))
        // For c01 the sum takes a's 12 minutes and adds nothing for c's null actualMinutes, giving
        // 12.
        assertEquals(12, StudyTimelineRules.minutes(data, "c01"))
    }
}
