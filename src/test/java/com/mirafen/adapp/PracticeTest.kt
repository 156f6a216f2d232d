/*
 * UI tests for the practice tab: a cluster's five-question quick test, the ten-question daily
 * test, and the mock exam's abandon, submit and time-up paths. Each test drives the screens with
 * the answer and tap helpers, then checks both the on-screen result and what ProgressStore
 * recorded.
 */
package com.mirafen.adapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.espresso.Espresso
import com.mirafen.adapp.data.ProgressStore
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PracticeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Answers five questions the same way. Only the last question shows the result button instead
     * of next, so i < 4 picks the label.
     */
    private fun quickTest(right: Boolean) {
        repeat(5) { i ->
            rule.answer(right)
            rule.tap(if (i < 4) "下一题" else "查看结算")
        }
    }

    @Test
    fun quickTestEarnsStarsUnlocksTheNextStationAndQueuesWrongAnswers() {
        rule.agree()
        rule.tab("练习")
        assertTrue(rule.shows("未解锁"))
        rule.tap("道路交通信号")
        rule.tap("开始快测")
        quickTest(right = true)
        assertTrue(rule.shows("本关 3 星"))
        assertEquals(3, ProgressStore.state.stars["c01"])
        rule.tap("重打刷星")
        quickTest(right = false)
        assertTrue(rule.shows("未过关"))
        assertTrue(rule.shows("5 道错题已送进错题集，到期会再遇到。"))
        // A failing replay does not lower the best result: c01 stays at 3 stars.
        assertEquals(3, ProgressStore.state.stars["c01"])
        val tomorrow = LocalDate.now().plusDays(1).toString()
        // All five wrong answers are queued as due tomorrow and tagged quiz as their source.
        assertTrue(ProgressStore.state.wrong.size == 5 && ProgressStore.state.wrong.all { it.due == tomorrow && it.from == "quiz" })

        rule.tap("返回地图")
        assertTrue(rule.shows("按考点练习"))
        rule.tap("通行规定")
        assertTrue(rule.shows("关卡详情"))
        Espresso.pressBack()
        // The map is the first screen again: Back from it leaves no quiz behind.
        Espresso.pressBackUnconditionally()
        assertTrue(rule.shows("按考点练习"))
        assertFalse(rule.shows("道路交通信号 · 快测"))
    }

    @Test
    fun dailyTestStampsTheDayAndShowsItsResult() {
        rule.agree()
        rule.tab("练习")
        rule.tap("开始答题")
        val topics = mutableMapOf<String, Int>()
        // Alternates right and wrong answers, so 5 of 10 are right. It also counts questions per
        // cluster to check that no cluster supplies more than 3.
        repeat(10) { i ->
            val q = rule.answer(right = i % 2 == 0)
            topics.merge(q.clusterId, 1, Int::plus)
            rule.tap(if (i < 9) "下一题" else "交卷")
        }
        assertTrue(topics.values.all { it <= 3 })
        assertTrue(rule.shows("答对 5 / 10", substring = true))
        assertTrue(rule.shows("5 道错题已进错题集。"))
        // The daily record is keyed by today's date in ISO form.
        assertTrue(ProgressStore.state.daily[LocalDate.now().toString()]!!.stamped)
        rule.tap("返回地图")
        assertTrue(rule.shows("今日已盖章 · 再练一轮"))
        rule.tap("今日已盖章 · 再练一轮")
        assertTrue(rule.shows("明天再来一份，保持手感。"))
    }

    @Test
    fun mockExamSubmitRecordsTheScoreAndAbandonRecordsNothing() {
        rule.agree()
        rule.tab("练习")
        rule.tap("全真模拟")
        rule.tap("开始考试")
        rule.tap("退出考试（作废）")
        rule.tap("确认退出")
        assertTrue(ProgressStore.state.mocks.isEmpty())

        rule.tap("全真模拟")
        rule.tap("科目四 · 安全文明")
        rule.tap("开始考试")
        assertTrue(rule.shows("剩余 30:00"))
        // A pick without confirming still counts as answered; the submit label then reads 1 / 15.
        rule.answer(right = true, confirm = false)
        rule.tap("下一题")
        rule.tap("上一题")
        rule.tap("交卷（已答 1 / 15）")
        assertTrue(rule.shows("还有 14 题未作答，确认交卷？"))
        rule.tap("确认交卷")
        assertTrue(rule.shows("卷面分"))
        assertTrue(rule.shows("答对 1 / 15 题"))
        val mock = ProgressStore.state.mocks.single()
        // One right answer out of 15 is recorded as score 6 for subject k4, and the map shows it
        // as the last score.
        assertEquals("k4" to 6, mock.subject to mock.score)
        rule.tap("返回")
        assertTrue(rule.shows("上次 6 分"))
        assertFalse(rule.shows("100 题 · 45 分钟"))
    }

    @Test
    fun mockExamTimeUpUnderTheSubmitPromptGradesOnceAndClosesThePrompt() {
        rule.agree()
        rule.tab("练习")
        rule.tap("全真模拟")
        rule.tap("科目四 · 安全文明")
        rule.tap("开始考试")
        rule.tap("交卷（已答 0 / 15）")
        // Runs the test clock through the full 30 minutes while the submit prompt is open. Grading
        // must happen once and dismiss the prompt, which leaves exactly one mock record.
        rule.mainClock.advanceTimeBy(30 * 60 * 1000L)
        assertTrue(rule.shows("卷面分"))
        assertFalse(rule.shows("确认交卷"))
        assertEquals(1, ProgressStore.state.mocks.size)
    }
}
