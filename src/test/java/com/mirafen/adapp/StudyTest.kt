/*
 * UI tests for the study plan area: creating, starting and completing a scheduled slot, the
 * timeline of completed slots, opening a slot's topic quick test, and the notebook. Some tests
 * write StudyData through StudyStorage before agree, and the tests read back through the same
 * storage what the screens saved. The type helper finds a field by its label text and replaces its
 * content.
 */
package com.mirafen.adapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.mirafen.adapp.data.StudyData
import com.mirafen.adapp.data.StudyNote
import com.mirafen.adapp.data.StudySlot
import com.mirafen.adapp.data.StudyStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudyTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use builds a new StudyStorage over the current app's files directory.
     */
    private val storage get() = StudyStorage(ApplicationProvider.getApplicationContext<JiaKaoApplication>().filesDir)

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    @Test
    fun planIsCreatedStartedCompletedAndReadBackAfterRelaunch() {
        rule.agree()
        rule.tap("新建安排")
        rule.tap("保存安排")
        // Validation runs in this order: first no topic is chosen, then 0 minutes falls outside 1
        // to 480, then a valid 25 is accepted.
        assertTrue(rule.shows("请选择主题"))
        rule.tap("通行规定")
        type("计划分钟", "0")
        rule.tap("保存安排")
        assertTrue(rule.shows("计划分钟须为1至480"))
        type("计划分钟", "25")
        rule.tap("保存安排")
        assertTrue(rule.shows("计划 25 分钟 · 待开始"))

        rule.tap("打开")
        rule.tap("开始学习")
        assertTrue(rule.shows("已开始 · 学习内容与个人记录都可从此处继续"))
        type("实际投入分钟", "30")
        rule.tap("完成并记录")
        assertTrue(rule.shows("请填写1至500字真实反馈"))
        // Feedback with leading and trailing spaces is accepted and stored trimmed, as the storage
        // check below shows.
        type("个人反馈", "  记住了没有中心线的道路限速  ")
        rule.tap("完成并记录")
        assertTrue(rule.shows("完成 1 次 · 自记 30 分钟"))
        val slot = storage.read().slots.single()
        // c02 is the cluster id behind the topic tapped at the start.
        assertEquals("c02" to "记住了没有中心线的道路限速", slot.clusterId to slot.feedback)

        rule.activityRule.scenario.recreate()
        rule.tab("计划")
        rule.tap("足迹")
        assertTrue(rule.shows("完成 1 次 · 自记 30 分钟"))
        assertTrue(rule.shows("记住了没有中心线的道路限速"))
    }

    @Test
    fun startedSlotOpensItsTopicQuickTestAndSettingsIsReachable() {
        // Seeds one slot that is already started (startedAt set) on cluster c03 before agree, so
        // the first screen lists it.
        storage.write(StudyData(slots = listOf(StudySlot("s1", "2026-12-20", "c03", 20, startedAt = 1L))))
        rule.agree()
        rule.tap("打开")
        rule.tap("本主题快测")
        assertTrue(rule.shows("驾驶证与记分 · 快测"))
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.tap("设置")
        assertTrue(rule.shows("清除学习数据"))
    }

    @Test
    fun timelineListsCompletedSlotsNewestFirstByTopicWithNotesAndAdjustsPending() {
        // Seeds two completed slots of 15 and 40 minutes and one pending slot, giving totals of 2
        // completions and 55 minutes. The note is tied to the older slot, on c01.
        storage.write(StudyData(
            slots = listOf(
                StudySlot("old", "2026-12-01", "c01", 20, 1L, 1_000L, 15, "信号灯"),
                StudySlot("new", "2026-12-02", "c04", 30, 2L, 2_000L, 40, "安全带"),
                StudySlot("todo", "2026-12-24", "c01", 10),
            ),
            notes = listOf(StudyNote("n1", "黄灯闪烁", "注意瞭望", "c01", slotId = "old", updatedAt = 5L)),
        ))
        rule.agree()
        rule.tap("足迹")
        assertTrue(rule.shows("完成 2 次 · 自记 55 分钟"))
        val feedback = rule.onAllNodes(hasText("信号灯") or hasText("安全带"))
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].first().text }
        // The feedback nodes come back in composition order, so this asserts that the newer slot
        // is listed first.
        assertEquals(listOf("安全带", "信号灯"), feedback)
        rule.onNode(hasText("道路交通信号") and hasClickAction()).performClick()
        // Tapping the c01 topic narrows the timeline to that topic: one slot of 15 minutes, with
        // its note.
        assertTrue(rule.shows("完成 1 次 · 自记 15 分钟"))
        assertTrue(rule.shows("笔记：黄灯闪烁\n注意瞭望"))
        rule.tap("调整 2026-12-24 · 10 分钟")
        assertTrue(rule.shows("调整后续安排"))
    }

    @Test
    fun notebookSavesEditsAndSearchesNotesAndKeepsUnknownQuestionIds() {
        rule.agree()
        rule.tap("笔记")
        rule.tap("写一条笔记")
        rule.tap("保存到本机笔记本")
        assertTrue(rule.shows("标题须为1至80字"))
        type("标题", "实习期")
        type("正文", "初次领证后12个月")
        // An unknown question id is kept on the note and reported as unavailable rather than
        // rejected.
        type("关联题号（可选，不伪造题目）", "q9999")
        assertTrue(rule.shows("未找到该题号；会保留你的引用，不编造题目。"))
        rule.tap("保存到本机笔记本")
        assertTrue(rule.shows("关联题 q9999 暂不可用，引用保留。"))

        rule.tap("编辑")
        type("正文", "实习期为初次领证后的12个月")
        type("关联题号（可选，不伪造题目）", "q0022")
        rule.tap("保存到本机笔记本")
        assertTrue(rule.shows("关联题 q0022：机动车驾驶人初次取得驾驶证后的实习期是多长？"))
        assertEquals("实习期为初次领证后的12个月", storage.read().notes.single().body)

        // Search matches title or body. A term found in neither shows the empty message, and a
        // term from the edited body finds the note.
        type("搜索标题或正文", "雾天")
        assertTrue(rule.shows("没有匹配笔记，请换个关键词。"))
        type("搜索标题或正文", "12个月")
        assertFalse(rule.shows("没有匹配笔记，请换个关键词。"))
        assertTrue(rule.shows("实习期"))
    }
}
