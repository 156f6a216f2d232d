package com.mirafen.adapp.data

/** 处罚说明：具体行为 + 处罚措施 */
data class PenaltyItem(val act: String, val note: String)
