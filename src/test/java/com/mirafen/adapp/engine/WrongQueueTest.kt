/*
 * Drives the wrong-answer review queue from a fixed today. enqueue schedules a new item one day
 * ahead, answer moves the item along a ladder of intervals or returns null once it leaves the
 * queue, and dueList filters items by due date.
 */
package com.mirafen.adapp.engine

import com.mirafen.adapp.data.WrongItem
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WrongQueueTest {
    private val today = LocalDate.of(2026, 12, 16)

    @Test
    fun aNewItemIsDueTomorrowAndRightAnswersStepUpThenDigestAtTwo() {
        // A new item is due one day after today, with step index 0, a streak of 0 and its source
        // tag kept.
        val item = WrongQueue.enqueue("q1", "quiz", today)
        assertEquals(WrongItem("q1", "2026-12-17", 0, 0, "quiz"), item)
        val once = WrongQueue.answer(item, true, today)!!
        // After one right answer the step and the streak both become 1, and the item is due two
        // days after today.
        assertEquals(WrongItem("q1", "2026-12-18", 1, 1, "quiz"), once)
        // A second right answer in a row returns null, so the item leaves the queue at a streak of
        // two.
        assertNull(WrongQueue.answer(once, true, today))
        // From step index 3, a right answer makes the item due seven days after today.
        assertEquals("2026-12-23", WrongQueue.answer(item.copy(intervalIdx = 3), true, today)!!.due)
    }

    @Test
    fun aWrongAnswerResetsTheStreakKeepsTheStepAndComesBackTomorrow() {
        val item = WrongItem("q1", "2026-12-16", 2, 1, "mock")
        // A wrong answer sets the streak back to 0, keeps step index 2 and makes the item due the
        // next day.
        assertEquals(item.copy(due = "2026-12-17", consecCorrect = 0), WrongQueue.answer(item, false, today))
    }

    @Test
    fun dueListKeepsItemsDueTodayOrEarlier() {
        val items = listOf("2026-12-15", "2026-12-16", "2026-12-17").map { WrongItem(it, it, from = "quiz") }
        // Each qid repeats its due date; the item due today is kept, so the comparison includes
        // today.
        assertEquals(listOf("2026-12-15", "2026-12-16"), WrongQueue.dueList(items, today).map { it.qid })
    }
}
