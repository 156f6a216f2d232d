/*
 * UI tests for the quick-reference tab (sign filter, sign detail, penalty and fine lists) and for
 * one round of reviewing wrong questions. The review test seeds ProgressStore with items due today
 * and tomorrow, answers the due ones, and checks which items leave the queue and when the rest
 * return.
 */
package com.mirafen.adapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.espresso.Espresso
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.data.WrongItem
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideReviewTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signAtlasFiltersByCategoryAndOpensDetailAndPenaltiesListTiersAndFines() {
        rule.agree()
        rule.tab("速查")
        assertTrue(rule.shows("29 枚标志 · 五档记分"))
        rule.tap("禁令")
        assertTrue(rule.shows("8 枚"))
        rule.tap("停车让行")
        assertTrue(rule.shows("标志详情") && rule.shows("禁令标志"))
        assertTrue(rule.shows("车辆须在停止线以外停车瞭望，确认安全后方可通行。"))
        Espresso.pressBack()
        rule.tap("罚分罚款")
        listOf("一次记12分", "一次记1分", "罚款速查", "1000–2000元").forEach { assertTrue(it, rule.shows(it)) }
    }

    @Test
    fun reviewRoundDigestsAfterTwoRightAnswersAndSpacesTheRest() {
        rule.agree()
        val today = LocalDate.now()
        // Three items are due today and one is due tomorrow. q0009 already has one right answer in
        // a row, so one more right answer makes the two needed to digest it.
        ProgressStore.enqueueWrong(listOf(
            WrongItem("q0001", today.toString(), from = "quiz"),
            WrongItem("q0009", today.toString(), intervalIdx = 1, consecCorrect = 1, from = "daily"),
            WrongItem("q0040", today.toString(), from = "quiz"),
            WrongItem("q0017", today.plusDays(1).toString(), from = "mock"),
        ))
        rule.tab("错题")
        assertTrue(rule.shows("道路交通信号") && rule.shows("通行规定"))
        assertTrue(rule.shows("来自每日一测"))
        // The round holds 2 questions, not 3: q0040 stays in the queue but is left out of the
        // round, as BankTest leaves it out of practice.
        rule.tap("开始复习（2 题）")
        rule.answer(right = true)
        rule.tap("下一题")
        rule.answer(right = true)
        rule.tap("完成复习")
        assertTrue(rule.shows("本轮复习完成：2 题，消化出队 1 题。"))
        assertTrue(rule.shows("今天没有到期的错题"))
        val kept = ProgressStore.state.wrong.associateBy { it.qid }
        assertEquals(setOf("q0001", "q0017", "q0040"), kept.keys)
        // q0001 goes from 0 to 1 right answers in a row, and its due date moves two days ahead.
        assertEquals(today.plusDays(2).toString() to 1, kept.getValue("q0001").let { it.due to it.consecCorrect })
    }
}
