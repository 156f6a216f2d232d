/*
 * Runs a once-a-day quiz of up to ten questions chosen from the bank with the date as the shuffle
 * seed, and records the result in ProgressStore. DailyTestScreen reads today's record and, if it
 * was already stamped on entry, shows only a summary. Otherwise DailyRunner builds the question
 * list once, then steps through each question in two clicks: confirm to reveal, then next. On the
 * final submit it writes the daily record, mileage and judged counts, queues every wrongly
 * answered id, and only then flips to its own finished view.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.ProgressStore
import com.mirafen.adapp.data.Question
import com.mirafen.adapp.data.TYPE_MULTI
import com.mirafen.adapp.engine.WrongQueue
import com.mirafen.adapp.ui.components.GhostCta
import com.mirafen.adapp.ui.components.OmrQuestionCard
import com.mirafen.adapp.ui.components.PrimaryCta
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.correct
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.t14
import com.mirafen.adapp.ui.theme.t26
import com.mirafen.adapp.ui.theme.wrong
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.random.Random

/**
 * 每日一测：10 道（同一 cluster ≤3），单轮答完。
 */
@Composable
fun DailyTestScreen(onBack: () -> Unit) {
    // The ISO local date in the device's zone serves both as the key into the daily map and as the
    // shuffle seed in DailyRunner.
    val today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().toString()
    // Null when nothing was saved for today, which leaves stampedOnEntry false and starts a fresh
    // run.
    val record = ProgressStore.state.daily[today]
    // Whether the day was stamped when the screen was entered: a stamp written by this visit
    // leaves DailyRunner's own finished view on screen.
    val stampedOnEntry = remember { record?.stamped == true }
    Column(modifier = Modifier.fillMaxSize().background(asphalt)) {
        ScreenHeader(title = "每日一测", onBack = onBack)
        if (stampedOnEntry) {
            // 已完成 → 今日已测
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding(),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(40.dp))
                Text("今日已测", color = correct, style = t26)
                Spacer(Modifier.height(10.dp))
                // Falls back to 0 when there is no record, and always shows 10 as the total
                // whatever size was stored.
                Text("日期 $today · 答对 ${record?.score ?: 0} / 10", color = onBgDim, style = t14)
                Spacer(Modifier.height(8.dp))
                Text("明天再来一份，保持手感。", color = onBgDim, style = t14)
            }
        } else {
            DailyRunner(today, onBack)
        }
    }
}

@Composable
private fun DailyRunner(today: String, onBack: () -> Unit) {
    // 组装：按 cluster ≤3 约束凑满 10 题
    val questions = remember {
        // Seeding with the date string's hash gives the same order on every visit that day, as
        // long as Bank.questions() returns the same list.
        val all = Bank.questions().shuffled(Random(today.hashCode()))
        val pick = mutableListOf<Question>()
        val perCluster = mutableMapOf<String, Int>()
        // First pass: walk the shuffled list and take a question only while its cluster has fewer
        // than 3 picks, e.g. a fourth question from cluster A is skipped.
        for (q in all) {
            if (pick.size >= 10) break
            val cnt = perCluster.getOrDefault(q.clusterId, 0)
            if (cnt < 3) { pick += q; perCluster[q.clusterId] = cnt + 1 }
        }
        // 不够 10 的补齐（忽略上限）
        for (q in all) { if (pick.size >= 10) break; if (q !in pick) pick += q }
        pick.take(10)
    }
    // index, selected and revealed describe the current question only and are reset together when
    // moving to the next one.
    var index by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<Set<Int>>(emptySet()) }
    var revealed by remember { mutableStateOf(false) }
    // Holds ids of wrongly answered questions; being a set, a repeated id counts once.
    val wrongIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    var finished by remember { mutableStateOf(false) }

    if (finished) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding(),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // Score is questions answered minus wrong ones, e.g. 10 questions with 3 wrong gives
            // 7.
            val score = questions.size - wrongIds.value.size
            Spacer(Modifier.height(30.dp))
            Text("今日已测", color = correct, style = t26)
            Spacer(Modifier.height(8.dp))
            Text("答对 $score / ${questions.size} · 日期 $today", color = onBgDim, style = t14)
            if (wrongIds.value.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text("${wrongIds.value.size} 道错题已进错题集。", color = wrong, style = t14)
            }
            Spacer(Modifier.height(20.dp))
            GhostCta(text = "返回地图", onClick = onBack)
        }
        return
    }

    // An empty question list has no index 0, so a message is shown and the run stops here.
    val q = questions.getOrNull(index) ?: run {
        Text("题库为空", color = onBgDim, style = t14); return
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(12.dp))
        OmrQuestionCard(
            question = q, index = index, total = questions.size, selected = selected, showResult = revealed,
            // 题型 2 为多选：点击切换；其余单选
            onSelect = { i -> selected = if (q.type == TYPE_MULTI) {
                if (i in selected) selected - i else selected + i
            } else setOf(i) },
        )
        Spacer(Modifier.height(16.dp))
        if (!revealed) {
            // Stays disabled until at least one option is chosen, so an empty answer is never
            // revealed.
            PrimaryCta(text = "确认答案", enabled = selected.isNotEmpty(),
                onClick = { revealed = true })
        } else {
            // This local name shadows the imported theme colour, which is why the colour below is
            // written with its full package path.
            val correct = q.isCorrect(selected)
            Text(
                if (correct) "答对了" else "答错了",
                color = if (correct) com.mirafen.adapp.ui.theme.correct else wrong, style = t14,
            )
            Spacer(Modifier.height(10.dp))
            PrimaryCta(
                text = if (index < questions.size - 1) "下一题" else "交卷",
                onClick = {
                    val newWrong = if (correct) wrongIds.value else wrongIds.value + q.id
                    wrongIds.value = newWrong
                    if (index < questions.size - 1) { index += 1; selected = emptySet(); revealed = false }
                    else {
                        // Uses the local newWrong so the score includes the question just
                        // answered.
                        val score = questions.size - newWrong.size
                        // Writing stamped = true makes the parent screen show its "today already
                        // done" view on later visits today; this visit keeps its finished view.
                        ProgressStore.upsertDaily(today, questions.size, score, true)
                        // Mileage grows by the number of questions; judged counts are added once
                        // as correct with the score and once as wrong with the wrong count.
                        ProgressStore.addMileage(questions.size)
                        ProgressStore.addJudged(true, score); ProgressStore.addJudged(false, newWrong.size)
                        // Taken at submit time, so a run that crosses midnight queues wrong
                        // answers under the new date while the daily record keeps the entry date.
                        val date = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate()
                        // Each wrong id is queued on its own, tagged with the "daily" source.
                        for (id in newWrong) {
                            ProgressStore.enqueueWrong(listOf(
                                WrongQueue.enqueue(id, "daily", date)
                            ))
                        }
                        // Set last, after all store writes, so the finished view reads the final
                        // wrong set.
                        finished = true
                    }
                },
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}
