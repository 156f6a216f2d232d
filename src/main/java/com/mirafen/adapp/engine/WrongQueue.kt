/*
 * Spaced repetition for wrongly answered questions: enqueue makes an item due tomorrow, dueList
 * keeps items due on or before today, and answer returns the next state, or null once two correct
 * answers come in a row. Due dates are stored as LocalDate ISO strings and parsed back, so they
 * must keep that format.
 */
package com.mirafen.adapp.engine

import com.mirafen.adapp.data.WrongItem
import java.time.LocalDate

/**
 * 错题本 SRS（纯函数，JVM 可测）。
 * 间隔 1→2→4→7 天，2 连对才出队，错则回 1 天。
 */
object WrongQueue {
    /** 间隔天数。 */
    val INTERVAL_DAYS = listOf(1, 2, 4, 7)

    /** 2 连对即出队。 */
    const val DIGEST_AT = 2

    /** 答错入队：下次为明天。 */
    fun enqueue(qid: String, from: String, today: LocalDate): WrongItem =
        WrongItem(qid, due = today.plusDays(1).toString(), from = from)

    fun isDue(item: WrongItem, today: LocalDate): Boolean =
        !LocalDate.parse(item.due).isAfter(today)

    /** 到期（due ≤ today）的题单。 */
    fun dueList(items: List<WrongItem>, today: LocalDate): List<WrongItem> =
        items.filter { isDue(it, today) }

    /**
     * 做答后的新状态。返回 null 表示答对后 2 连对 → 出队。
     * 答对：连对+1；<2 则升到下一间隔（不超过最后一档）。
     * 答错：连对归零，间隔档位保留，due=明天。
     */
    fun answer(item: WrongItem, correct: Boolean, today: LocalDate): WrongItem? =
        if (correct) {
            val consec = item.consecCorrect + 1
            if (consec >= DIGEST_AT) null
            else {
                // Only an item with zero consecutive correct answers gets here, so each correct
                // answer moves it one step: intervalIdx 0 becomes 1 and the item is due in 2 days,
                // with a cap at 7 days.
                val idx = (item.intervalIdx + 1).coerceAtMost(INTERVAL_DAYS.lastIndex)
                item.copy(
                    due = today.plusDays(INTERVAL_DAYS[idx].toLong()).toString(),
                    intervalIdx = idx,
                    consecCorrect = consec,
                )
            }
        } else {
            // intervalIdx is kept, so the next correct answer resumes from the earlier step.
            item.copy(
                due = today.plusDays(1).toString(),
                consecCorrect = 0,
            )
        }
}
