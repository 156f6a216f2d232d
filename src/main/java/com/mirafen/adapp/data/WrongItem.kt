package com.mirafen.adapp.data

data class WrongItem(val qid: String, val due: String, val intervalIdx: Int, val consecCorrect: Int, val from: String)
