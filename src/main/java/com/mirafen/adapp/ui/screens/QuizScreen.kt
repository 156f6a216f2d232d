/*
 * Runs a quick quiz on one cluster's questions and shows its result. Every piece of per-round
 * state is keyed on `round`, so raising it draws a new set and resets the question index,
 * selection, submit flag, result view, stars and wrong ids together. Each question moves from
 * select to confirm to next. A question's id joins `wrongIds` only when the player leaves that
 * question. The final button folds in the last answer, then writes stars, mileage, judged counts
 * and wrong-queue entries to `ProgressStore` before the result view appears.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.data.TYPE_MULTI
import com.mirafen.adapp.engine.QuizEngine
import com.mirafen.adapp.engine.WrongQueue
import com.mirafen.adapp.ui.components.GhostCta
import com.mirafen.adapp.ui.components.OmrQuestionCard
import com.mirafen.adapp.ui.components.PrimaryCta
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.components.StarSettle
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.Asphalt
import com.mirafen.adapp.ui.theme.Correct
import com.mirafen.adapp.ui.theme.OnBgDim
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.Wrong

import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * 关卡快测：抽 5 题 → OMR 作答 → 逐题判对错 → 星级结算与记录。
 * 答错的题写入错题集。
 */
@Composable
fun QuizScreen(cid: String, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // Null when no cluster has this id; the header then falls back to a generic title.
    val cluster = Bank.clusters().find { it.id == cid }
    var round by remember { mutableIntStateOf(0) }

    // Keyed on `round`, so a retry draws again. This cluster's recent draw ids are passed to the
    // engine with the pool and the size.
    val questions by remember(round) {
        mutableStateOf(QuizEngine.draw(Bank.questionsOf(cid), QuizEngine.QUICK_TEST_SIZE, ProgressStore.recentDrawIds(cid)))
    }

    var index by remember(round) { mutableIntStateOf(0) }
    // Holds option indices; a single-choice question never holds more than one.
    var selected by remember(round) { mutableStateOf(setOf<Int>()) }
    var submitted by remember(round) { mutableStateOf(false) }
    var showResult by remember(round) { mutableStateOf(false) }
    var stars by remember(round) { mutableIntStateOf(0) }
    var wrongIds by remember(round) { mutableStateOf(setOf<String>()) }

    // Keyed on the drawn list, so the draw is recorded once per new list rather than on every
    // recomposition. An empty draw is not recorded.
    LaunchedEffect(questions) {
        if (questions.isNotEmpty()) ProgressStore.recordDraw(cid, questions.map { it.id })
    }

    Column(Modifier.fillMaxSize().background(Asphalt)) {
        ScreenHeader("${cluster?.name ?: "关卡"} · 快测", onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = JiaKaoDimen.pageH)
                .navigationBarsPadding(),
        ) {
            Spacer(Modifier.height(12.dp))
            if (questions.isEmpty()) {
                Text("本主题暂无题目", color = OnBgDim, style = t14)
                // Leaves the inner column lambda early, so neither the result view nor a question
                // card is built.
                return@Column
            }
            if (showResult) {
                // One star or more counts as passing; this also picks the label of the first ghost
                // button.
                StarSettle(stars, passed = stars >= 1)
                Spacer(Modifier.height(14.dp))
                if (wrongIds.isNotEmpty()) {
                    Text("${wrongIds.size} 道错题已送进错题集，到期会再遇到。", color = OnBgDim, style = t14)
                    Spacer(Modifier.height(10.dp))
                }
                // Raising `round` resets all round-keyed state and triggers a fresh draw.
                PrimaryCta("重打刷星") { round++ }
                Spacer(Modifier.height(10.dp))
                GhostCta(if (stars >= 1) "继续前进" else "留在本站") { onBack() }
                Spacer(Modifier.height(10.dp))
                GhostCta("返回地图") { onNavigate("main") }
                Spacer(Modifier.height(20.dp))
                return@Column
            }
            val q = questions[index]
            OmrQuestionCard(
                question = q,
                index = index,
                total = questions.size,
                selected = selected,
                showResult = submitted,
                onSelect = { option ->
                    selected = if (q.type == TYPE_MULTI) {
                        // Multi-choice taps toggle: from {0, 2}, tapping 2 gives {0}.
                        // Single-choice taps replace: tapping 1 gives {1}.
                        if (option in selected) selected - option else selected + option
                    } else setOf(option)
                },
            )
            Spacer(Modifier.height(16.dp))
            if (!submitted) {
                // Stays disabled until at least one option is chosen.
                PrimaryCta("确认答案", enabled = selected.isNotEmpty()) { submitted = true }
            } else {
                val correct = q.isCorrect(selected)
                Row { Text(if (correct) "答对了" else "答错了", color = if (correct) Correct else Wrong, style = t14) }
                Spacer(Modifier.height(10.dp))
                if (index < questions.size - 1) {
                    PrimaryCta("下一题") {
                        // Only a wrong answer adds this id, and only on leaving the question.
                        if (!correct) wrongIds = wrongIds + q.id
                        index++; selected = emptySet(); submitted = false
                    }
                } else {
                    PrimaryCta("查看结算") {
                        // The last question has no next step, so its result must be folded in
                        // here, before the counts below.
                        if (!correct) wrongIds = wrongIds + q.id
                        // Right answers are derived by subtraction: with 5 questions and 2 wrong
                        // ids, right is 3. This needs one entry per wrong question.
                        val right = questions.size - wrongIds.size
                        stars = QuizEngine.starFor(right, questions.size)
                        ProgressStore.recordStars(cid, stars)
                        ProgressStore.addMileage(questions.size)
                        ProgressStore.addJudged(correct = true, n = right)
                        ProgressStore.addJudged(correct = false, n = wrongIds.size)
                        // The entry date is today in the device's time zone.
                        val today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate()
                        wrongIds.forEach {
                            // Each wrong id gets its own single-item list, tagged with the source
                            // "quiz".
                            ProgressStore.enqueueWrong(listOf(WrongQueue.enqueue(it, "quiz", today)))
                        }
                        // Set after all writes, so the result view appears only once progress has
                        // been saved.
                        showResult = true
                    }
                }
            }
        }
    }
}
