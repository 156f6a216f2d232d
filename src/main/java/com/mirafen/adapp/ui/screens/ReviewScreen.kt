/*
 * Renders the wrong-answer review screen in two modes: a home view listing today's due wrong
 * items, grouped by question cluster, with three stat chips, and a session view that walks a
 * locked batch of at most ten items one at a time. ReviewScreen rebuilds the due list on every
 * composition from ProgressStore.state.wrong through WrongQueue.dueList, then drops items that
 * ContentEligibility rejects or that Bank no longer holds. The batch being reviewed lives in
 * remembered state, so it stays fixed while the store changes underneath it. For each question the
 * user selects, confirms to reveal the verdict, then presses next or finish. Only that last press
 * persists anything, through commitReview, which asks WrongQueue.answer for the item's next state,
 * writes the whole list back to ProgressStore, and records mileage and the verdict.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.ContentEligibility
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.data.TYPE_MULTI
import com.mirafen.adapp.data.WrongItem
import com.mirafen.adapp.engine.WrongQueue
import com.mirafen.adapp.ui.components.GhostCta
import com.mirafen.adapp.ui.components.OmrQuestionCard
import com.mirafen.adapp.ui.components.PrimaryCta
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.theme.Accent
import com.mirafen.adapp.ui.theme.Asphalt
import com.mirafen.adapp.ui.theme.Correct
import com.mirafen.adapp.ui.theme.Hair
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.OnBg
import com.mirafen.adapp.ui.theme.OnBgDim
import com.mirafen.adapp.ui.theme.OnBgFaint
import com.mirafen.adapp.ui.theme.Panel
import com.mirafen.adapp.ui.theme.PanelWell
import com.mirafen.adapp.ui.theme.Wrong
import com.mirafen.adapp.ui.theme.t12
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t18
import com.mirafen.adapp.ui.theme.t26
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * 错题复习页：列出今日到期错题（按题簇分组），
 * 开始复习后锁定本轮题目（最多 10 题）逐题作答。
 */
@Composable
fun ReviewScreen(onBack: (() -> Unit)? = null) {
    // The date is taken in the device's default time zone and recomputed on every composition. The
    // same value feeds dueList and commitReview, so the due check and the rescheduling use the
    // same day.
    val today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate()

    // 本轮复习状态
    var wrong by remember { mutableStateOf<List<WrongItem>>(emptyList()) }
    // index points into the locked batch `wrong`. selected and revealed belong to the current
    // question only, and every path that moves index forward after an answer clears them again.
    var index by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<Set<Int>>(emptySet()) }
    var revealed by remember { mutableStateOf(false) }
    // Only start() zeroes these two counters. They therefore survive both 退出复习 and 完成复习, which is
    // what lets the home view show the round banner and the 本轮消化 chip afterwards.
    var digested by remember { mutableIntStateOf(0) }   // 本轮消化出队题数
    var finished by remember { mutableIntStateOf(0) }   // 本轮已完成题数

    // The store is read directly during composition, so `due` is always derived fresh from the
    // current wrong list rather than cached.
    val store = ProgressStore.state
    val dueRaw = WrongQueue.dueList(store.wrong, today)

    // 过滤不可用内容与已不在题库的题
    val due = dueRaw.filter { item ->
        ContentEligibility.isEligible(item.qid) && Bank.questionById(item.qid) != null
    }

    // The session view shows only while the batch has an unanswered position. Clearing `wrong`, or
    // moving index past the last item, drops back to the home view.
    val active = wrong.isNotEmpty() && index < wrong.size

    // ── 开始新一轮复习：最多取 10 道到期题 ─────────────────────────────────
    fun start() {
        // This snapshots the filtered due list in dueList's order. For example, 14 due items lock
        // the first 10, while 3 due items lock all 3. Later changes to the store do not alter the
        // batch until start() runs again.
        wrong = due.take(10)
        index = 0
        // These resets matter when a previous round was exited mid-question, because the exit
        // button clears only `wrong` and index.
        selected = emptySet(); revealed = false
        digested = 0; finished = 0
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Asphalt),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 导航头 ─────────────────────────────────────────────────────────
        ScreenHeader(title = "错题集", onBack = onBack)

        // ── 内容资格提示 ─────────────────────────────────────────────────
        Box(modifier = Modifier.padding(horizontal = JiaKaoDimen.pageH)) { ContentEligibilityNotice() }

        // ── 主区域 ───────────────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = JiaKaoDimen.pageH)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The home view: a title row, the stat chips, an optional round banner, and then
            // either the empty card or the grouped list with its start button.
            if (!active) {
                // ── 错题集首屏 ────────────────────────────────────────
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("错题集", style = t26, fontWeight = FontWeight.Bold,
                            color = OnBg)
                        Spacer(Modifier.height(8.dp))
                        // 微文
                        Text(
                            "连对 2 次即可消化出队\n答错退回明日再来",
                            color = OnBgDim, style = t14,
                            modifier = Modifier.padding(horizontal = 12.dp),
                        )
                    }
                    ReviewArtwork(modifier = Modifier.size(110.dp))
                }

                // ── 统计行 ────────────────────────────────────────────────
                val totalOnRecord = store.wrong.size
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // 今日到期 counts only the filtered due items. 在册错题 counts every stored wrong
                    // item, including ones not yet due or filtered out, so the second number can
                    // exceed the first.
                    ReviewStatChip(label = "今日到期", value = "${due.size}", unit = "题", Modifier.weight(1f))
                    ReviewStatChip(label = "在册错题", value = "$totalOnRecord", unit = "题", Modifier.weight(1f))
                    ReviewStatChip(label = "本轮消化", value = "$digested", unit = "题", Modifier.weight(1f))
                }
                Spacer(Modifier.height(JiaKaoDimen.blockV))

                // ── 刚完成一轮提示条 ─────────────────────────────────────────
                if (finished > 0) {
                    // The banner appears after any round in which at least one answer was
                    // committed, including a round the user left early with 退出复习.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(JiaKaoDimen.radiusCard),
                        colors = CardDefaults.cardColors(containerColor = Correct.copy(alpha = 0.08f)),
                    ) {
                        Text(
                            "本轮复习完成：$finished 题，消化出队 $digested 题。",
                            modifier = Modifier.padding(16.dp),
                            color = Correct, style = t14,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // ── 今日到期提醒卡（空） ─────────────────────────────────────
                if (due.isEmpty()) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(JiaKaoDimen.radiusCard),
                        colors = CardDefaults.cardColors(containerColor = Panel),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // 小图标
                            ReviewArtwork(modifier = Modifier.size(96.dp))
                            Spacer(Modifier.height(12.dp))
                            Text(
                                "今天没有到期的错题",
                                color = OnBg, style = t18, fontWeight = FontWeight.SemiBold,
                            )
                            Spacer(Modifier.height(6.dp))
                            // Inside this branch `due` is already empty, so the message depends
                            // only on whether the store still holds wrong items. Items on record
                            // but none due gives the "next batch" line; an empty store gives the
                            // encouragement line.
                            Text(
                                if (due.isEmpty() && store.wrong.isNotEmpty())
                                    "下一批到期会自动出现在这里。"
                                else "错题集是空的 —— 保持住。",
                                color = OnBgDim, style = t14,
                            )
                        }
                    }
                } else {
                    // 错题列表（按题簇分组）
                    val grouped = mutableMapOf<String, MutableList<WrongItem>>()
                    // Items are bucketed by their question's cluster id. Any item whose lookup
                    // yields no question or no cluster id goes under the literal key 其他.
                    for (item in due) {
                        val cid = Bank.questionById(item.qid)?.clusterId ?: "其他"
                        grouped.getOrPut(cid) { mutableListOf() }.add(item)
                    }
                    // mutableMapOf keeps insertion order, so groups appear in the order their
                    // first item appears in `due`, and items within a group keep that order too.
                    grouped.forEach { (cid, items) ->
                        val cluster = Bank.clusters().find { it.id == cid }
                        // When no cluster in Bank.clusters() has this id, the raw id is shown as
                        // the heading instead. This is also the case for the 其他 bucket unless a
                        // cluster actually uses that id.
                        val nameCn = cluster?.name ?: cid
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(nameCn, color = OnBgDim, style = t14,
                                fontWeight = FontWeight.Medium)
                            Spacer(Modifier.width(6.dp))
                            Box(
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .background(Accent.copy(alpha = 0.12f))
                                    .padding(horizontal = 8.dp, vertical = 2.dp),
                            ) {
                                Text("${items.size}", color = Accent, style = t12,
                                    fontWeight = FontWeight.Bold)
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            items.forEach { item ->
                                val q = Bank.questionById(item.qid)
                                // The placeholder stem is shown when the Bank lookup returns null.
                                // The source tag is mapped through sourceLabel.
                                WrongItemCard(
                                    stem = q?.stem ?: "（题目已不在题库）",
                                    intervalIdx = item.intervalIdx,
                                    consecCorrect = item.consecCorrect,
                                    source = sourceLabel(item.from),
                                )
                            }
                        }
                        Spacer(Modifier.height(14.dp))
                    }

                    Spacer(Modifier.height(6.dp))
                    // The count shown uses the same cap of 10 as start(). For example, 14 due
                    // items read 开始复习（10 题）.
                    PrimaryCta("开始复习（${minOf(due.size, 10)} 题）", onClick = ::start)
                }

                Spacer(Modifier.height(24.dp))
            } else {
                // ── 复习进行中 ─────────────────────────────────────────
                val cur = wrong[index]
                // The question is looked up again on each composition rather than being stored
                // with the batch.
                val q = Bank.questionById(cur.qid)

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The counter is 1-based. For example, index 0 in a batch of 3 reads 第 1 / 3
                    // 题.
                    Text(
                        "第 ${index + 1} / ${wrong.size} 题",
                        color = Accent, style = t14, fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.weight(1f))
                    // Exiting discards the batch without committing the current question. Answers
                    // already committed by earlier 下一题 presses stay in the store.
                    GhostCta("退出复习", onClick = {
                        wrong = emptyList(); index = 0
                    })
                }

                // An item whose question has disappeared is skipped without being committed or
                // counted in `finished`. If it was the last item, index reaches wrong.size, active
                // turns false, and the home view returns.
                if (q == null) {
                    // 题目已不在题库 → 跳过
                    index += 1
                } else {
                    OmrQuestionCard(
                        question = q, index = index, total = wrong.size,
                        selected = selected, showResult = revealed,
                        onSelect = { optIdx ->
                            selected = if (q.type == TYPE_MULTI) {
                                // Multi-choice toggles membership: with {0, 2} selected, tapping 2
                                // leaves {0}, and tapping 1 gives {0, 1, 2}. Any other type
                                // replaces the selection with the single tapped option.
                                if (optIdx in selected) selected - optIdx else selected + optIdx
                            } else setOf(optIdx)
                        },
                    )

                    Spacer(Modifier.height(16.dp))

                    if (!revealed) {
                        // Confirming stays disabled until at least one option is picked.
                        // Confirming only reveals the verdict and writes nothing to the store.
                        PrimaryCta("确认答案", enabled = selected.isNotEmpty(), onClick = { revealed = true })
                    } else {
                        // The verdict is recomputed from the current selection on each
                        // composition. The button handlers capture this value and commit it.
                        val judged = q.isCorrect(selected)
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(JiaKaoDimen.radiusCard),
                            colors = CardDefaults.cardColors(
                                containerColor = if (judged) Correct.copy(alpha = 0.08f) else Wrong.copy(alpha = 0.08f),
                            ),
                        ) {
                            Text(
                                if (judged) "✓ 答对了" else "✗ 答错了",
                                modifier = Modifier.padding(16.dp),
                                color = if (judged) Correct else Wrong,
                                style = t18, fontWeight = FontWeight.SemiBold,
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        // Every position except the last advances to the next question. The last
                        // position ends the round instead.
                        if (index < wrong.size - 1) {
                            // The answer is committed with `cur` from the locked snapshot, so its
                            // consecCorrect is the value from when the round started. The digest
                            // tally is computed here separately from WrongQueue.answer's result.
                            // For example, consecCorrect 1 plus a correct answer gives 2, which is
                            // tallied once it reaches WrongQueue.DIGEST_AT.
                            PrimaryCta("下一题", onClick = {
                                commitReview(cur, judged, today)
                                // 连对 2 次出队
                                if (judged && (cur.consecCorrect + 1) >= WrongQueue.DIGEST_AT) digested += 1
                                finished += 1
                                index += 1; selected = emptySet(); revealed = false
                            })
                        } else {
                            // The finish button commits and tallies the same way as 下一题, then
                            // empties the batch. That returns the screen to the home view with
                            // `finished` and `digested` still set for the banner.
                            PrimaryCta("完成复习", onClick = {
                                commitReview(cur, judged, today)
                                if (judged && (cur.consecCorrect + 1) >= WrongQueue.DIGEST_AT) digested += 1
                                finished += 1
                                wrong = emptyList(); index = 0
                                selected = emptySet(); revealed = false
                            })
                        }
                    }
                }

                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

// ── 统计小卡片 ───────────────────────────────────────────────────────────────────
@Composable
private fun ReviewStatChip(
    label: String,
    value: String,
    unit: String,
    modifier: Modifier = Modifier,
) {
    // The value is drawn above its label, both centred inside a rounded, bordered panel whose
    // width comes from the caller's modifier (weight 1 in the stat row).
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Panel)
            .border(1.dp, Hair, RoundedCornerShape(12.dp))
            .padding(horizontal = 8.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(value, color = Accent, style = t18, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(2.dp))
            Text(label, color = OnBgDim, style = t12)
        }
    }
}

// ── 错题卡片 ───────────────────────────────────────────────────────────────────
@Composable
private fun WrongItemCard(
    stem: String,
    intervalIdx: Int,
    consecCorrect: Int,
    source: String,
) {
    // The stem is cut at two lines. The chip row shows the interval tier, the correct streak and
    // the source.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Panel),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(stem, color = OnBg, style = t14, maxLines = 2)
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 档号
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(Accent.copy(alpha = 0.1f))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    // intervalIdx is 0-based, so it is shown plus one: tier 0 reads 第 1 档.
                    Text("第 ${intervalIdx + 1} 档", color = Accent,
                        style = t12, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.width(6.dp))
                // 连对
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (consecCorrect > 0) Correct.copy(alpha = 0.12f) else PanelWell)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    // A streak of zero is drawn in faint colours on PanelWell. Any positive streak
                    // switches the chip to the Correct colour.
                    Text("连对 $consecCorrect 次",
                        color = if (consecCorrect > 0) Correct else OnBgFaint,
                        style = t12, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.width(6.dp))
                // 来源
                Text(
                    "来自${source}",
                    color = OnBgFaint,
                    style = t12,
                )
            }
        }
    }
}

/** 提交一次作答：更新错题档位，出队则从错题集移除，并记里程与判题。 */
private fun commitReview(item: WrongItem, correct: Boolean, today: LocalDate) {
    // The current stored list is copied rather than the screen's snapshot, so edits made since the
    // round started are kept. Items are matched by qid.
    val list = ProgressStore.state.wrong.toMutableList()
    // WrongQueue.answer returns the item's next state for this verdict and date. A null result is
    // treated as the item leaving the wrong list.
    val next = WrongQueue.answer(item, correct, today)
    if (next != null) {
        // An existing entry is replaced in place, keeping its position in the list. If no entry
        // with this qid remains, the new state is appended instead.
        val idx = list.indexOfFirst { it.qid == item.qid }
        if (idx >= 0) list[idx] = next else list.add(next)
    } else {
        // Every entry with this qid is removed, so duplicates cannot survive a digest.
        list.removeAll { it.qid == item.qid }
    }
    // The whole list is written back in one call, followed by one unit of mileage and the verdict
    // for this answer.
    ProgressStore.replaceWrong(list)
    ProgressStore.addMileage(1)
    ProgressStore.addJudged(correct)
}

/**
 * Known source keys map to display names. Any other value, including ones not listed here, shows
 * as 练习.
 */
private fun sourceLabel(from: String): String = when (from) {
    "quiz"   -> "快测"
    "mock"   -> "模拟考"
    "daily"  -> "每日一测"
    "review" -> "错题集"
    else     -> "练习"
}
