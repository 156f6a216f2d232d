package com.mirafen.adapp.data

/** 学习进度快照 */
data class Progress(
    val mileage: Int = 0,
    val stars: Map<String, Int> = emptyMap(),   // 掌握星级
    val recentDraws: Map<String, List<String>> = emptyMap(), // 最近抽到的题目
    val daily: Map<String, DailyRecord> = emptyMap(),        // 每日达成记录
    val mocks: List<MockRecord> = emptyList(),
    val wrong: List<WrongItem> = emptyList(),
    val quizTotal: Int = 0,
    val quizRight: Int = 0,
)
