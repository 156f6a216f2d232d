/*
 * Wraps one private SharedPreferences file that holds boolean flags. init must run before any get
 * or put, because prefs is lateinit and throws until it is assigned.
 */
package com.mirafen.adapp.util

import android.content.Context
import android.content.SharedPreferences

/** 应用级轻量设置（SharedPreferences），由 JiaKaoApplication.onCreate 初始化。 */
object Prefs {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("jiakao_prefs", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
