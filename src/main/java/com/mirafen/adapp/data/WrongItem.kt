/*
 * Scheduling entry for one question; interval index and correct streak start at 0.
 */
package com.mirafen.adapp.data

data class WrongItem(val qid: String, val due: String, val intervalIdx: Int = 0, val consecCorrect: Int = 0, val from: String)
