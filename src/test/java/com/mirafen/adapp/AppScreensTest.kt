/*
 * Robolectric UI tests that launch MainActivity, agree to the privacy notice, and check the bottom
 * tabs, the figures on the mine page, settings and the agreement pages. They also check how
 * progress behaves under clearing, relaunch and a corrupt file. Progress is seeded by calling
 * ProgressStore directly after agree, because agreeing is what initialises the store; the screens
 * then read that state. The progress file is located under the application's filesDir so its
 * presence on disk can be checked.
 */
package com.mirafen.adapp

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.mirafen.adapp.data.MockRecord
import com.mirafen.adapp.data.Progress
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.data.WrongItem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the file is resolved against the current test's application context each time
     * it is read.
     */
    private val progressFile get() =
        File(ApplicationProvider.getApplicationContext<JiaKaoApplication>().filesDir, "data/progress.json")

    /**
     * Seeds 4 stars over two clusters, mileage 20, and 12 judged answers of which 9 are right. It
     * also adds two wrong items and one mock scored 88. The mine test reads 75% from 9 of 12 and 4
     * stars from 3 + 1.
     */
    private fun recordSomeProgress() {
        ProgressStore.recordStars("c01", 3)
        ProgressStore.recordStars("c02", 1)
        ProgressStore.addMileage(20)
        ProgressStore.addJudged(correct = true, n = 9)
        ProgressStore.addJudged(correct = false, n = 3)
        ProgressStore.enqueueWrong(listOf(WrongItem("q0003", "2026-01-01", from = "quiz"), WrongItem("q0011", "2026-01-01", from = "mock")))
        ProgressStore.addMock(MockRecord("m1", "k1", 88, listOf("q0011"), 1L))
    }

    @Test
    fun eachBottomTabShowsItsScreen() {
        rule.agree()
        listOf("练习" to "按考点练习", "速查" to "标志图鉴", "错题" to "连对 2 次即可消化出队\n答错退回明日再来",
            "我的" to "学习勋章", "计划" to "把学习，\n放进自己的日程。").forEach { (tab, text) ->
            rule.tab(tab)
            assertTrue(tab, rule.shows(text))
        }
    }

    @Test
    fun mineShowsMedalsAndStatsAndLeadsToSettings() {
        rule.agree()
        recordSomeProgress()
        rule.tab("我的")
        assertTrue(rule.shows("勋章墙 · 已获 4 / 15 星"))
        listOf("20", "75%", "2", "12", "1", "2/5", "★★★", "★☆☆").forEach { assertTrue(it, rule.shows(it)) }
        rule.tap("协议 · 关于 · 清除数据")
        assertTrue(rule.shows("清除学习数据"))
    }

    @Test
    fun settingsClearsTheLearningData() {
        rule.agree()
        recordSomeProgress()
        rule.tab("我的")
        rule.tap("设置")
        rule.tap("清除学习数据")
        assertTrue(rule.shows("已清除本机学习进度"))
        // Checks the in-memory state and then, after reload, what is read back from disk, and
        // finally that the file itself is gone.
        assertEquals(Progress(), ProgressStore.state)
        ProgressStore.reload()
        assertEquals(Progress(), ProgressStore.state)
        assertFalse(progressFile.exists())
    }

    @Test
    fun aboutAndAgreementPagesOpenAndGoBack() {
        rule.agree()
        rule.tap("设置")
        rule.tap("关于")
        assertTrue(rule.shows("版本 1.0.0"))
        Espresso.pressBack()
        rule.tap("《用户协议》")
        assertTrue(rule.shows("用户协议") && rule.shows("一、服务内容"))
        Espresso.pressBack()
        rule.tap("《隐私政策》")
        assertTrue(rule.shows("隐私政策") && rule.shows("一、我们收集的信息"))
        Espresso.pressBack()
        Espresso.pressBack()
        rule.tap("用户协议")
        assertTrue(rule.shows("一、服务内容"))
    }

    @Test
    fun progressSurvivesARelaunch() {
        rule.agree()
        recordSomeProgress()
        // Reloading from disk first means the later checks see only what was written to the file.
        // The recreate then rebuilds the screens from that state.
        ProgressStore.reload()
        rule.activityRule.scenario.recreate()
        rule.tab("练习")
        assertTrue(rule.shows("上次 88 分"))
        assertEquals(2, rule.onAllNodes(hasText("未解锁")).fetchSemanticsNodes().size)
        assertEquals(listOf("q0003", "q0011"), ProgressStore.state.wrong.map { it.qid })
        // quizTotal 12 is 9 right plus 3 wrong, both from recordSomeProgress.
        assertEquals(12 to 9, ProgressStore.state.quizTotal to ProgressStore.state.quizRight)
    }

    @Test
    fun anUnreadableProgressFileIsKeptAsBadAndTheAppStartsEmpty() {
        // The broken file is written before agree, so it is what ProgressStore.init reads on its
        // first load.
        progressFile.parentFile!!.mkdirs()
        progressFile.writeText("{\"stars\": [")
        rule.agree()
        assertEquals("{\"stars\": [", File(progressFile.parentFile, "progress.json.bad").readText())
        assertEquals(Progress(), ProgressStore.state)
        rule.tab("练习")
        // With no mock recorded, the practice tab shows this line; PracticeTest checks that the
        // line is gone once a score exists.
        assertTrue(rule.shows("100 题 · 45 分钟"))
    }
}
