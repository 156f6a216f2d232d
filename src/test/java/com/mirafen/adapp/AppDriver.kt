package com.mirafen.adapp

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.Question

// Drives the launched app by the texts on its screens, as a user does.
typealias AppRule = AndroidComposeTestRule<*, *>

fun AppRule.tap(text: String, substring: Boolean = false) {
    val node = onNodeWithText(text, substring)
    try { node.performScrollTo() } catch (_: AssertionError) { /* not in a scrolling column */ }
    node.performClick()
}

/** Opens a bottom tab by its label. */
fun AppRule.tab(label: String) =
    onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

fun AppRule.shows(text: String, substring: Boolean = false): Boolean =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Agrees to the privacy notice and waits until the main screen, and the stores it loads, are up. */
fun AppRule.agree() {
    tap("同意并继续")
    waitForIdle()
}

/** The question whose stem is on screen. */
fun AppRule.currentQuestion(): Question = Bank.questions().first { shows(it.stem) }

/** Picks the right options of the question on screen, or a wrong pick (one option that is not an
 *  answer, else too few of them), and confirms. */
fun AppRule.answer(right: Boolean, confirm: Boolean = true): Question {
    val q = currentQuestion()
    val picks = if (right) q.answers else listOf(q.options.indices.firstOrNull { it !in q.answers } ?: q.answers.first())
    picks.forEach { tap(q.options[it]) }
    if (confirm) tap("确认答案")
    return q
}
