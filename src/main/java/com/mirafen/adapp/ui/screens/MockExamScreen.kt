/*
 * Runs a timed practice exam in three phases: choosing subject k1 or k4, answering without
 * feedback, and a result page. All session state lives in remembered variables inside
 * MockExamScreen; onStart draws the paper and moves to EXAM. Both the countdown and the submit
 * confirmation grade the sheet the same way, write a record, mileage, judged counts and
 * answered-wrong questions to ProgressStore, and switch to RESULT. Abandoning calls onBack and
 * writes nothing. MockResult then groups the wrong ids by cluster into a bar chart.
 */
package com.mirafen.adapp.ui.screens

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.MockRecord
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.data.Question
import com.mirafen.adapp.data.TYPE_MULTI
import com.mirafen.adapp.engine.WrongQueue
import com.mirafen.adapp.ui.components.*
import com.mirafen.adapp.ui.theme.*
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * 模拟考试（学习自测，成绩无官方效力）：
 *  ① 交卷前可检查修改；② 中途退出→本次作废（不计成绩、不进错题集）；
 *  ③ 到时自动交卷并判分。
 */
@Composable
fun MockExamScreen(onBack: () -> Unit) {
    // phase picks the body shown below, starts or stops the countdown effect, and decides whether
    // Back opens the abandon confirmation.
    var phase by remember { mutableStateOf(Phase.INTRO) }
    var subject by remember { mutableStateOf("k1") } // k1/k4
    var qs by remember { mutableStateOf<List<Question>>(emptyList()) }
    var idx by remember { mutableIntStateOf(0) }
    // Keyed by question id, holding the chosen option indices; an absent key or an empty set
    // counts as unanswered. Each edit assigns a new map so Compose sees the change.
    var answers by remember { mutableStateOf<Map<String, Set<Int>>>(emptyMap()) }
    // Set to limit only in onStart, e.g. 2700 for k1; the countdown effect is the only thing that
    // lowers it.
    var secondsLeft by remember { mutableLongStateOf(0L) }
    var confirm by remember { mutableStateOf<ConfirmKind?>(null) } // 确认弹层：交卷/退出
    var wrongIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var score by remember { mutableIntStateOf(0) }

    // Any subject other than "k1" gets the k4 paper: 50 questions and 1800 seconds, against 100
    // questions and 2700 seconds for k1.
    val targetCount = when (subject) { "k1" -> 100; else -> 50 }
    val limit = when (subject) { "k1" -> 45 * 60L; else -> 30 * 60L }

    // 计时（交卷后/退出后停）
    LaunchedEffect(phase) {
        // The effect restarts whenever phase changes, and only runs the countdown in EXAM with
        // time left and questions drawn. The loop also checks phase, so it stops once the sheet is
        // submitted or the screen leaves EXAM.
        if (phase != Phase.EXAM || secondsLeft <= 0L || qs.isEmpty()) return@LaunchedEffect
        // Each tick waits one second before decrementing, so 2700 seconds runs for at least 45
        // minutes of real time.
        while (phase == Phase.EXAM && secondsLeft > 0L) {
            delay(1000L); secondsLeft -= 1L
            if (secondsLeft == 0L) { // 到时自动交卷
                // An unanswered question is graded with an empty set, so it goes into wrong only
                // if isCorrect rejects an empty answer.
                val wrong = qs.filter { !it.isCorrect(answers[it.id] ?: emptySet()) }.map { it.id }.toSet()
                wrongIds = wrong
                // Percentage truncated toward zero, e.g. 100 questions with 7 wrong gives 93, and
                // 50 with 3 wrong gives 94; coerceAtLeast(1) keeps the divisor non-zero.
                score = ((qs.size - wrong.size) * 100.0 / qs.size.coerceAtLeast(1)).toInt()
                // 模拟考试记录 + 里程/判对/判错 + 已作答错题入队（未作答不入队）
                ProgressStore.addMock(
                    MockRecord("m${System.currentTimeMillis()}",
                        subject, score, wrong.toList(), System.currentTimeMillis())
                )
                // Mileage counts every drawn question, answered or not.
                ProgressStore.addMileage(qs.size)
                ProgressStore.addJudged(true, qs.size - wrong.size)
                ProgressStore.addJudged(false, wrong.size)
                val today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate()
                // Only answered and wrong questions are queued, each in its own call; unanswered
                // ones still count in wrongIds and the score.
                val answeredWrong = qs.filter { q -> val a = answers[q.id].orEmpty(); a.isNotEmpty() && !q.isCorrect(a) }
                answeredWrong.forEach { ProgressStore.enqueueWrong(listOf(WrongQueue.enqueue(it.id, "mock", today))) }
                // Without this, a SUBMIT prompt still open at timeout could be confirmed and grade
                // the sheet a second time.
                confirm = null // 到时交卷：关闭仍开着的确认弹层
                phase = Phase.RESULT
            }
        }
    }
    // 考试中按返回 → 退出确认（作废）
    BackHandler(enabled = phase == Phase.EXAM) { confirm = ConfirmKind.ABANDON }

    Column(Modifier.fillMaxSize().background(Asphalt)) {
        // During the exam the header's back action goes through the abandon confirmation instead
        // of leaving at once.
        ScreenHeader("模拟考") {
            if (phase == Phase.EXAM) confirm = ConfirmKind.ABANDON else onBack()
        }

        when (phase) {
            Phase.INTRO -> MockIntro(
                subject = subject, onSubject = { subject = it },
                onStart = {
                    qs = Bank.questionsOfSubject(subject).shuffled(Random(System.currentTimeMillis()))
                        .take(targetCount)
                    idx = 0; answers = emptyMap(); secondsLeft = limit
                    phase = Phase.EXAM
                },
            )
            Phase.EXAM -> {
                // With no current question only the notice shows; the confirm overlay below is
                // still composed, so Back can leave.
                val cur = qs.getOrNull(idx) ?: run { Text("题库不足，无法开考", color = OnBgDim, style = t14); return@Column }
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding()) {
                    // 计时（≤5 分钟转红）+ 进度
                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Minutes and zero-padded seconds, e.g. 125 seconds shows as 2:05.
                        val mm = secondsLeft / 60; val ss = secondsLeft % 60
                        Text("剩余 $mm:${ss.toString().padStart(2, '0')}",
                            color = if (secondsLeft <= 300) Wrong else Amber,
                            style = t18)
                        Spacer(Modifier.weight(1f))
                        Text("${idx + 1} / ${qs.size}", color = OnBgDim, style = t12)
                    }
                    // Read again on every recomposition, so the card shows the latest selection of
                    // the current question.
                    val selected = answers[cur.id].orEmpty()
                    // OMR 作答卡
                    OmrQuestionCard(
                        question = cur, index = idx, total = qs.size, selected = selected,
                        showResult = false, // 作答中不判对错，交卷后统一判分
                        onSelect = { opt ->
                            val prev = answers[cur.id].orEmpty()
                            answers = answers + (cur.id to (if (cur.type == TYPE_MULTI) {
                                // Multi-choice toggles the tapped option, e.g. {0, 2} with 2
                                // tapped becomes {0}; other types replace the set with just the
                                // tapped option.
                                if (prev.contains(opt)) prev - opt else prev + opt
                            } else setOf(opt)))
                        },
                    )
                    // 翻页
                    Spacer(Modifier.height(14.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        if (idx > 0) Box(Modifier.weight(1f)){ GhostCta("上一题", { idx -= 1 }) }
                        // The last page swaps Next for Submit, so a submit button is always on
                        // screen.
                        if (idx < qs.size - 1) Box(Modifier.weight(1f)){ PrimaryCta("下一题", onClick = { idx += 1 }) }
                        else Box(Modifier.weight(1f)){ PrimaryCta("交卷", onClick = { confirm = ConfirmKind.SUBMIT }) }
                    }
                    // On earlier pages a second submit button shows how many questions have a
                    // non-empty answer.
                    if (idx < qs.size - 1) {
                        Spacer(Modifier.height(10.dp))
                        GhostCta("交卷（已答 ${answers.count { it.value.isNotEmpty() }} / ${qs.size}）", { confirm = ConfirmKind.SUBMIT })
                    }
                    Spacer(Modifier.height(16.dp))
                    // 退出（=中途退出→作废）
                    GhostCta("退出考试（作废）", { confirm = ConfirmKind.ABANDON })
                    Spacer(Modifier.height(24.dp))
                }
            }
            Phase.RESULT -> {
                MockResult(score = score, total = qs.size, wrongIds = wrongIds, onBack = onBack)
            }
        }
    }

    // 确认弹层：交卷（未答警告 + 无法修改声明）/ 退出考试（作废）
    confirm?.let { kind ->
        val unanswered = if (kind == ConfirmKind.SUBMIT) qs.count { answers[it.id].orEmpty().isEmpty() } else 0
        val msg = when (kind) {
            ConfirmKind.SUBMIT -> if (unanswered > 0) "还有 $unanswered 题未作答，确认交卷？" else "确认交卷？交卷后不可修改。"
            ConfirmKind.ABANDON -> "退出后本次考试作废（不计成绩、不进错题集），确认退出？"
        }
        val btn = if (kind == ConfirmKind.SUBMIT) "确认交卷" else "确认退出"
        // The confirm action clears confirm before acting, so the overlay is gone whichever branch
        // runs.
        ConfirmOverlay(msg, btn, {
            confirm = null
            when (kind) {
                ConfirmKind.SUBMIT -> {
                    // Same grading and record writing as the timeout path in the effect, except
                    // that confirm is already cleared above.
                    val wrong = qs.filter { !it.isCorrect(answers[it.id] ?: emptySet()) }.map { it.id }.toSet()
                    wrongIds = wrong
                    score = ((qs.size - wrong.size) * 100.0 / qs.size.coerceAtLeast(1)).toInt()
                    // 模拟考试记录 + 里程/判对/判错 + 已作答错题入队（未作答不入队）
                    ProgressStore.addMock(
                        MockRecord("m${System.currentTimeMillis()}",
                            subject, score, wrong.toList(), System.currentTimeMillis())
                    )
                    ProgressStore.addMileage(qs.size)
                    ProgressStore.addJudged(true, qs.size - wrong.size)
                    ProgressStore.addJudged(false, wrong.size)
                    val today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate()
                    val answeredWrong = qs.filter { q -> val a = answers[q.id].orEmpty(); a.isNotEmpty() && !q.isCorrect(a) }
                    answeredWrong.forEach { ProgressStore.enqueueWrong(listOf(WrongQueue.enqueue(it.id, "mock", today))) }
                    phase = Phase.RESULT
                }
                // Leaves the screen without touching ProgressStore, so answers, time and score are
                // discarded with the remembered state.
                ConfirmKind.ABANDON -> onBack() // 作废：丢弃所有作答
            }
        }, { confirm = null })
    }
}

/**
 * Stateless: the chosen subject lives in the caller, and the paper descriptions are fixed text
 * kept apart from targetCount and limit.
 */
@Composable
private fun MockIntro(subject: String, onSubject: (String) -> Unit, onStart: () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
        .padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding()) {
        Spacer(Modifier.height(16.dp))
        Text("模拟考试须知", color = OnBg, style = t26)
        Spacer(Modifier.height(12.dp))
        Text(
            "· 本卷为学习自测，成绩无官方效力\n" +
            "· 交卷前可检查修改；中途退出本次作废\n" +
            "· 时间到自动交卷，按已答题判分\n" +
            "· 答错题目自动进入错题集",
            color = OnBgDim, style = t14,
        )
        Spacer(Modifier.height(20.dp))
        // 卷面选择
        ExamPaperCard(title = "科目一 · 理论", sub = "100 题 / 45 分钟",
            selected = subject == "k1", onClick = { onSubject("k1") })
        Spacer(Modifier.height(12.dp))
        ExamPaperCard(title = "科目四 · 安全文明", sub = "50 题 / 30 分钟",
            selected = subject == "k4", onClick = { onSubject("k4") })
        Spacer(Modifier.height(24.dp))
        PrimaryCta("开始考试", onClick = onStart)
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * A selected card gets an amber tint, amber title and a 2 dp amber border; an unselected one gets
 * the panel colour and a 1 dp hairline.
 */
@Composable
private fun ExamPaperCard(title: String, sub: String, selected: Boolean, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(JiaKaoDimen.radiusCard))
            .background(if (selected) Amber.copy(alpha = 0.18f) else Panel)
            .border(if (selected) 2.dp else 1.dp,
                if (selected) Amber else Hair,
                RoundedCornerShape(JiaKaoDimen.radiusCard))
            .pressable(onClick = onClick).padding(16.dp),
    ) {
        Text(title, color = if (selected) Amber else OnBg, style = t18)
        Spacer(Modifier.height(4.dp))
        Text(sub, color = OnBgDim, style = t14)
    }
}

/**
 * Because this handler is composed after the screen's, Back closes the overlay while it is open
 * instead of reopening it.
 */
@Composable
private fun ConfirmOverlay(msg: String, btn: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    BackHandler { onDismiss() }
    // A tap on the dimmed scrim dismisses the prompt the same way as the secondary button.
    Box(Modifier.fillMaxSize().background(Scrim).pressable(onClick = onDismiss),
        contentAlignment = Alignment.Center) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 28.dp)
                .clip(RoundedCornerShape(JiaKaoDimen.radiusCard))
                .background(Panel)
                .border(1.dp, Hair, RoundedCornerShape(JiaKaoDimen.radiusCard))
                .padding(20.dp),
        ) {
            Text(msg, color = OnBg, style = t14)
            Spacer(Modifier.height(18.dp))
            PrimaryCta(btn, onClick = onConfirm)
            Spacer(Modifier.height(10.dp))
            GhostCta("再想想", onDismiss)
        }
    }
}

@Composable
private fun MockResult(score: Int, total: Int, wrongIds: Set<String>, onBack: () -> Unit) {
    // Correct is derived from the total minus wrong ids, so unanswered questions that graded wrong
    // lower it.
    val correct = total - wrongIds.size
    // Ids that Bank cannot resolve are dropped by mapNotNull, so the bars may add up to fewer than
    // wrongIds.size.
    val byCluster = wrongIds.mapNotNull { Bank.questionById(it) }.groupingBy { it.clusterId }.eachCount()
    val clusters = Bank.clusters()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
        .padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding()) {
        Spacer(Modifier.height(18.dp))
        Text("卷面分", color = OnBgDim, style = t14)
        // Scores of 90 or more show in the correct colour, lower ones in amber.
        Text(score.toString(), color = if (score >= 90) Correct else Amber, style = t26)
        Text("答对 $correct / $total 题", color = OnBgDim, style = t14)
        Spacer(Modifier.height(18.dp))
        // 错题簇分布（横向条形）
        Text("错题簇分布", color = OnBg, style = t18)
        Spacer(Modifier.height(10.dp))
        // The largest cluster count sets full bar width; at least 1 keeps the ratio defined when
        // nothing is wrong. With counts 4 and 2 the bars fill all and half of the track.
        val maxN = (byCluster.values.maxOrNull() ?: 1).coerceAtLeast(1)
        // Rows follow the order of Bank.clusters(), and clusters with no wrong questions are
        // skipped.
        clusters.forEach { c ->
            val n = byCluster[c.id] ?: 0
            if (n > 0) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(c.name, color = OnBgDim, style = t12, modifier = Modifier.width(110.dp))
                    Box(Modifier.weight(1f).height(12.dp).clip(RoundedCornerShape(6.dp)).background(Panel)) {
                        Box(Modifier.fillMaxWidth(n.toFloat() / maxN).height(12.dp).clip(RoundedCornerShape(6.dp))
                            .background(Wrong))
                    }
                    Text("$n", color = OnBgDim, style = t12, modifier = Modifier.padding(start = 8.dp))
                }
                Spacer(Modifier.height(6.dp))
            }
        }
        Spacer(Modifier.height(16.dp))
        // The note about the wrong-question set appears only when at least one question was graded
        // wrong.
        if (wrongIds.isNotEmpty()) {
            Text("本卷已作答的错题已自动进入错题集（未作答不入队），可在错题集集中复习。", color = OnBgDim, style = t12)
        }
        Spacer(Modifier.height(16.dp))
        PrimaryCta("返回", onClick = onBack)
        Spacer(Modifier.height(24.dp))
    }
}

// ─────────────────────────── exam session ───────────────────────

private enum class Phase { INTRO, EXAM, RESULT }

/**
 * Which action the shared confirmation overlay is asking about: grading the sheet or discarding
 * the session.
 */
private enum class ConfirmKind { SUBMIT, ABANDON }
