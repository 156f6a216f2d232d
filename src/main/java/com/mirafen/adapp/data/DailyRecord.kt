package com.mirafen.adapp.data

/** 每日任务达成情况 */
data class DailyRecord(
    val answered: Int = 0,   // 当日作答题数
    val score: Int = 0,      // 当日得分
    val stamped: Boolean = false,  // 是否已达标盖章
)
