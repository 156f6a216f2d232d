package com.mirafen.adapp.data

/** 题库子科目 id */
const val SUB_K1 = "k1"
const val SUB_K4 = "k4"

/** 题型：0 判断 1 单选 2 多选 */
const val TYPE_JUDGE = 0
/**
 * Codes 0–2 follow the type list above, so each must stay distinct.
 */
const val TYPE_SINGLE = 1
const val TYPE_MULTI = 2
