package com.mirafen.adapp.data

/** 罚款说明：具体行为 + 金额 + 备注 */
data class FineItem(val act: String, val amount: String, val note: String)
