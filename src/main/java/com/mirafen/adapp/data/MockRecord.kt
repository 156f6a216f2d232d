package com.mirafen.adapp.data

/** 一次模拟考试记录 */
data class MockRecord(
    val id: String,
    val subject: String,
    val score: Int,
    val wrongIds: List<String>,
    val atMillis: Long,
)
