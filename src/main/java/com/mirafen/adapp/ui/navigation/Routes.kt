/*
 * Navigation route strings: each *_ARG pattern declares a placeholder, and the matching helper
 * builds the concrete path, so both must keep the same prefix.
 */
package com.mirafen.adapp.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val MAIN = "main"

    // 底部 5 栏（顺序即下标）
    const val TAB_LEARN = 0     // 学习
    const val TAB_PRACTICE = 1  // 刷题
    const val TAB_GUIDE = 2     // 攻略
    const val TAB_REVIEW = 3    // 记录
    const val TAB_MINE = 4      // 我的

    // — 目的地路由 —
    const val CHECKPOINT_ARG = "checkpoint/{cid}"
    const val QUIZ_ARG = "quiz/{cid}"
    const val DAILY = "daily"
    const val REVIEW = "review"
    const val MOCK = "mock"
    const val PENALTIES = "penalties"
    const val SIGNS = "signs"
    const val SIGN_DETAIL_ARG = "sign/{signId}"
    const val SETTINGS = "settings"
    const val ABOUT = "about"
    const val AGREEMENT_ARG = "agreement/{key}"

    /**
     * checkpoint("c1") gives "checkpoint/c1", which matches CHECKPOINT_ARG with cid = c1.
     */
    fun checkpoint(cid: String) = "checkpoint/$cid"
    fun quiz(cid: String) = "quiz/$cid"
    fun sign(signId: String) = "sign/$signId"
    fun agreement(key: String) = "agreement/$key"
}
