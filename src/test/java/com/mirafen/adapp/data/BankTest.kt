/*
 * Checks the shipped question bank once Bank has loaded it. Clusters start at c01 and each holds
 * at least six questions. The questions cover both subjects and all three types with valid answer
 * indices, and every sign a question references exists. Questions not yet eligible are hidden from
 * practice lists but still found by id.
 */
package com.mirafen.adapp.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankTest {
    /**
     * Loads the bank before each test from the application context, as AppRoot does.
     */
    @Before fun load() = Bank.load(ApplicationProvider.getApplicationContext())

    @Test
    fun shippedQuestionBankServesEveryJob() {
        val clusters = Bank.clusters()
        assertEquals("c01", clusters.first().id)
        assertTrue(clusters.size >= 4 && clusters.all { Bank.questionsOf(it.id).size >= 6 })
        assertEquals(setOf(SUB_K1, SUB_K4), Bank.questions().map { it.subject }.toSet())
        assertEquals(setOf(TYPE_JUDGE, TYPE_SINGLE, TYPE_MULTI), Bank.questions().map { it.type }.toSet())
        Bank.questions().forEach { q ->
            assertTrue(q.id, q.answers.isNotEmpty() && q.answers.all { it in q.options.indices })
            // Only multi-choice questions may have more than one answer, and judge questions must
            // offer exactly the two fixed options.
            assertTrue(q.id, q.type == TYPE_MULTI || q.answers.size == 1)
            assertTrue(q.id, q.type != TYPE_JUDGE || q.options == listOf("正确", "错误"))
            q.signs.forEach { assertNotNull(it, Bank.signById(it)) }
        }
    }

    @Test
    fun questionsPendingReviewAreLeftOutOfPracticeButStillFoundById() {
        assertTrue(Bank.questions().none { !ContentEligibility.isEligible(it.id) })
        assertEquals("c05", Bank.questionById("q0040")!!.clusterId)
        assertTrue(Bank.questionsOf("c05").none { it.id == "q0040" })
        assertTrue(Bank.questionsOfSubject(SUB_K4).none { it.id == "q0040" })
    }

    @Test
    fun signsCoverEveryCategoryAndPenaltiesTheFiveTiers() {
        assertEquals(setOf("warn", "ban", "indicate", "guide"), Bank.signs().map { it.cat }.toSet())
        // Penalty tiers must come in descending order of points.
        assertEquals(listOf(12, 9, 6, 3, 1), Bank.penaltyTiers().map { it.points })
        assertTrue(Bank.penaltyTiers().all { it.items.isNotEmpty() } && Bank.fines().isNotEmpty())
    }
}
