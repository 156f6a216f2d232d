/*
 * Unit tests for ProgressStore persistence. The effect of each mutator survives a reload from
 * data/progress.json, and the wrong queue merges duplicate ids. An unparsable file is set aside as
 * progress.json.bad and loading starts empty, and clearAll removes the file. init runs before each
 * test.
 */
package com.mirafen.adapp.data

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgressStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val file get() = File(context.filesDir, "data/progress.json")

    @Before fun start() = ProgressStore.init(context)

    // The state is Compose snapshot state written here with no composition running. Run what those
    // writes posted to the main looper (Compose applies them there), or the next Compose test in
    // this JVM waits for them forever.
    @After fun applyWrites() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun writtenStateIsReadBackByReload() {
        // Stars keep the best result: recording 1 after 3 leaves 3, as the expected state shows.
        ProgressStore.recordStars("c01", 3)
        ProgressStore.recordStars("c01", 1)
        // Draw history is capped: 10 ids and then 3 more leave the last 12, q2 to q13, so the
        // oldest is dropped first.
        ProgressStore.recordDraw("c01", (1..10).map { "q$it" })
        ProgressStore.recordDraw("c01", listOf("q11", "q12", "q13"))
        ProgressStore.upsertDaily("2026-12-16", 10, 7, true)
        ProgressStore.addMock(MockRecord("m1", "k4", 92, listOf("q0025"), 5L))
        // The negative amount has no effect: 15 and then -3 leaves mileage at 15.
        ProgressStore.addMileage(15)
        ProgressStore.addMileage(-3)
        // n defaults to 1, so 4 right plus 1 wrong gives a total of 5 with 4 right.
        ProgressStore.addJudged(correct = true, n = 4)
        ProgressStore.addJudged(correct = false)
        ProgressStore.enqueueWrong(listOf(WrongItem("q0002", "2026-12-17", 1, 1, "daily")))
        val written = ProgressStore.state
        ProgressStore.reload()
        assertEquals(written, ProgressStore.state)
        assertEquals(Progress(
            mileage = 15, stars = mapOf("c01" to 3), recentDraws = mapOf("c01" to (2..13).map { "q$it" }),
            daily = mapOf("2026-12-16" to DailyRecord(10, 7, true)), mocks = listOf(MockRecord("m1", "k4", 92, listOf("q0025"), 5L)),
            wrong = listOf(WrongItem("q0002", "2026-12-17", 1, 1, "daily")), quizTotal = 5, quizRight = 4,
        ), ProgressStore.state)
    }

    @Test
    fun enqueueKeepsTheEntryWithTheLongerStreakAndSortsById() {
        ProgressStore.enqueueWrong(listOf(WrongItem("q3", "d1", 1, 1, "quiz")))
        ProgressStore.enqueueWrong(listOf(
            WrongItem("q3", "d2", from = "mock"),
            WrongItem("q1", "d3", from = "daily"),
            WrongItem("q1", "d4", from = "quiz"),
            WrongItem("q2", "d5", from = "quiz"),
            WrongItem("q2", "d6", 0, 1, "mock"),
        ))
        // For each id, the entry with more right answers in a row wins, and on a tie the first one
        // seen stays. So q3 keeps d1 (streak 1 over 0), q1 keeps d3, and q2 takes d6. The result
        // is sorted by id.
        assertEquals(listOf("q1" to "d3", "q2" to "d6", "q3" to "d1"), ProgressStore.wrong().map { it.qid to it.due })
    }

    @Test
    fun anUnreadableFileIsKeptAsBadAndLoadsEmpty() {
        ProgressStore.recordStars("c01", 2)
        ProgressStore.reload()
        // This JSON parses, but a star count is a string, so decoding fails just as it does for
        // broken syntax.
        file.writeText("{\"stars\":{\"c01\":\"many\"}}")
        ProgressStore.reload()
        assertEquals(Progress(), ProgressStore.state)
        assertEquals("{\"stars\":{\"c01\":\"many\"}}", File(file.parentFile, "progress.json.bad").readText())
    }

    @Test
    fun clearAllEmptiesTheStateAndDeletesTheFile() {
        ProgressStore.addMileage(5)
        ProgressStore.reload()
        ProgressStore.clearAll()
        assertEquals(Progress(), ProgressStore.state)
        assertFalse(file.exists())
    }
}
