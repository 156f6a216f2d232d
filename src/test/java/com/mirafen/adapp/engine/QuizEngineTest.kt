/*
 * Covers station unlocking, random drawing, star scoring and exact answer checking in QuizEngine,
 * using questions that differ only in id and answer indexes.
 */
package com.mirafen.adapp.engine

import com.mirafen.adapp.data.Question
import java.util.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QuizEngineTest {
    /**
     * Every question has the same topic and the same four options; only the id and the list of
     * answer indexes vary.
     */
    private fun q(id: String, answers: List<Int> = listOf(0)) = Question(id, "c01", "k1", 1, id, listOf("A", "B", "C", "D"), answers, "", emptyList())

    @Test
    fun stationsUnlockInOrderOnceThePreviousHasAStar() {
        val ids = listOf("c01", "c02", "c03")
        val stars = mapOf("c01" to 1)
        // Index 0 is open with no stars at all, index n opens once station n-1 has at least one
        // star, and an index past the end of the list stays locked.
        assertTrue(QuizEngine.isUnlocked(0, { 0 }, ids))
        assertTrue(QuizEngine.isUnlocked(1, { stars[it] ?: 0 }, ids))
        assertFalse(QuizEngine.isUnlocked(2, { stars[it] ?: 0 }, ids))
        assertFalse(QuizEngine.isUnlocked(3, { 3 }, ids))
    }

    @Test
    fun drawAvoidsRecentQuestionsAndFallsBackToTheWholePool() {
        val pool = (1..8).map { q("q$it") }
        val recent = listOf("q1", "q2", "q3")
        // With q1 to q3 recent, only q4 to q8 remain, exactly five, so every seed must draw all
        // five and none of the recent ones.
        repeat(20) { seed ->
            val drawn = QuizEngine.draw(pool, 5, recent, Random(seed.toLong()))
            assertEquals(5, drawn.map { it.id }.distinct().size)
            assertTrue(drawn.none { it.id in recent })
        }
        // Six recent ids leave only q7 and q8, fewer than the five asked for, so draw falls back
        // to the whole pool and still returns five.
        val fallback = QuizEngine.draw(pool, 5, (1..6).map { "q$it" }, Random(1))
        assertEquals(5, fallback.size)
        assertEquals(emptyList<Question>(), QuizEngine.draw(emptyList(), 5, emptyList()))
        assertEquals(emptyList<Question>(), QuizEngine.draw(pool, 0, emptyList()))
    }

    @Test
    fun starsFollowTheNumberOfMisses() {
        // With the default total, arguments 0 to 5 map to 0, 0, 0, 1, 2, 3 stars; with a total of
        // 10, an argument of 9 gives 2, and a total of 0 gives 0.
        assertEquals(listOf(0, 0, 0, 1, 2, 3), (0..5).map { QuizEngine.starFor(it) })
        assertEquals(2, QuizEngine.starFor(9, total = 10))
        assertEquals(0, QuizEngine.starFor(0, total = 0))
    }

    @Test
    fun anAnswerIsRightOnlyWithExactlyTheAnswerOptionsInAnyOrder() {
        val multi = q("m", listOf(0, 2))
        // The order of the chosen set does not matter, but a subset, a superset or a set with a
        // wrong option all fail.
        assertTrue(QuizEngine.isCorrect(multi, setOf(2, 0)))
        assertFalse(QuizEngine.isCorrect(multi, setOf(0)))
        assertFalse(QuizEngine.isCorrect(multi, setOf(0, 1, 2)))
        assertFalse(QuizEngine.isCorrect(multi, setOf(0, 1)))
    }
}
