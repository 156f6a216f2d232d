/*
 * Holds one question with its options and correct option indexes, and checks a selection against
 * them by exact set match.
 */
package com.mirafen.adapp.data

data class Question(
  val id: String,
  val clusterId: String,
  val subject: String,
  val type: Int,
  val stem: String,
  val options: List<String>,
  val answers: List<Int>,        // 正确项下标
  val analysis: String,
  val signs: List<String>
) {
  // 判对：所选项与 answers 完全一致才算对（少选多选皆错）
  fun isCorrect(selected: Set<Int>): Boolean = selected.size == answers.size && selected.containsAll(answers)
}
