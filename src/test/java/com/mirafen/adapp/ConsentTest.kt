/*
 * Checks the first-launch consent flow. The privacy text opens from the overlay and Back returns
 * to it. Agreeing stores privacy_ack and survives an activity recreate, and exiting finishes the
 * activity without storing consent.
 */
package com.mirafen.adapp

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.mirafen.adapp.util.Prefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun agreeingStoresConsentAndOpensMainScreenAlsoAfterRelaunch() {
        rule.onNodeWithText("欢迎使用明途学驾考").assertIsDisplayed()
        rule.onNodeWithText("《隐私政策》").performClick()
        rule.onNodeWithText("一、我们收集的信息").assertIsDisplayed()
        Espresso.pressBack()
        rule.onNodeWithText("同意并继续").performClick()
        assertTrue(Prefs.getBoolean("privacy_ack", false))
        rule.onNodeWithText("练习").assertIsDisplayed()
        // The recreate reruns AppRoot, which reads the stored flag and must skip the overlay.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("练习").assertIsDisplayed()
        assertFalse(rule.shows("欢迎使用明途学驾考"))
    }

    @Test
    fun exitFinishesTheActivity() {
        // The tap goes through AppRoot's onClose, which is passed to the overlay as onExit.
        rule.onNodeWithText("退出").performClick()
        assertTrue(rule.activity.isFinishing)
        assertFalse(Prefs.getBoolean("privacy_ack", false))
    }
}
