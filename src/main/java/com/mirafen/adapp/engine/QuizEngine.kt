/*
 * Pure quiz-level rules: clusters unlock in sequence, a round draws a shuffled question set that
 * avoids recently seen ids, and a correct count maps to 0–3 stars, where one star or more is a
 * pass. The methods keep no shared state, so they can be called in any order.
 */
package com.mirafen.adapp.engine

import com.mirafen.adapp.data.Question
import java.util.Random

/**
 * 闯关引擎（纯函数，无 Android 依赖，JVM 可测）。
 * 选题用近期去重（防聚簇复现）。
 */
object QuizEngine {

    const val QUICK_TEST_SIZE = 5

    /** 顺序解锁：cluster 0 恒开放，其余须前一关 ≥1 星。 */
    fun isUnlocked(index: Int, starOf: (String) -> Int, clusterIds: List<String>): Boolean =
        when {
            index <= 0 -> true
            index >= clusterIds.size -> false
            else -> starOf(clusterIds[index - 1]) >= 1
        }

    /** 抽题：排除近期出过的；近期排除后不足量则降级用全池。 */
    fun draw(pool: List<Question>, n: Int, recentIds: List<String>, random: Random = Random()): List<Question> {
        if (pool.isEmpty() || n <= 0) return emptyList()
        val recent = recentIds.toHashSet()
        // With a pool of 10, 7 recent ids and n = 5, only 3 fresh questions remain, so the whole
        // pool is used and recent ones may come back.
        val effective = pool.filter { it.id !in recent }.let { if (it.size >= n) it else pool }
        return effective.shuffled(random).take(n)
    }

    fun isCorrect(q: Question, selected: Set<Int>): Boolean = q.isCorrect(selected)

    fun passed(stars: Int): Boolean = stars >= 1

    /** 星级：全对3星 / 错1题2星 / 错2题1星 / 错更多0星。 */
    fun starFor(correct: Int, total: Int = QUICK_TEST_SIZE): Int = when {
        // Without this guard, 0 correct out of 0 would score 3 stars.
        total <= 0 -> 0
        correct >= total -> 3
        correct >= total - 1 -> 2
        correct >= total - 2 -> 1
        else -> 0
    }
}
