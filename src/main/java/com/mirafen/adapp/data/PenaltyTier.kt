package com.mirafen.adapp.data

/** 分值档次 + 该档次对应的处罚说明列表 */
data class PenaltyTier(val points: Int, val title: String, val items: List<PenaltyItem>)
