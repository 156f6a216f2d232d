/*
 * Builds the app's single navigation graph, mapping route strings to screens and wiring each
 * screen's callbacks to one shared NavController. Most screens never hold the controller: they
 * call onBack, which pops the stack, or onNavigate with a route string, which pushes that route.
 * Parameterised routes read their path argument as a string and fall back to a fixed default when
 * it is absent. The graph opens on "main", the product root from which the other routes are
 * pushed.
 */
package com.mirafen.adapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.mirafen.adapp.ui.screens.AboutScreen
import com.mirafen.adapp.ui.screens.AgreementScreen
import com.mirafen.adapp.ui.screens.CheckpointScreen
import com.mirafen.adapp.ui.screens.DailyTestScreen
import com.mirafen.adapp.ui.screens.MockExamScreen
import com.mirafen.adapp.ui.screens.PenaltyScreen
import com.mirafen.adapp.ui.screens.ProductRoot
import com.mirafen.adapp.ui.screens.QuizScreen
import com.mirafen.adapp.ui.screens.ReviewScreen
import com.mirafen.adapp.ui.screens.SettingsScreen
import com.mirafen.adapp.ui.screens.SignDetailScreen
import com.mirafen.adapp.ui.screens.SignGuideScreen
import com.mirafen.adapp.ui.screens.SplashScreen

@Composable
fun AppNav() {
    // Remembered so the back stack survives recomposition; every route below captures this same
    // instance.
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = "main") {
        composable("splash") {
            // Popping up to and including "splash" removes it, so Back from main cannot return to
            // the splash.
            SplashScreen { navController.navigate("main") { popUpTo("splash") { inclusive = true } } }
        }
        composable("main") {
            ProductRoot(onNavigate = { navController.navigate(it) })
        }
        // A route such as "checkpoint/c05" yields cid "c05"; if the argument is missing, "c01" is
        // used instead.
        composable("checkpoint/{cid}", arguments = listOf(navArgument("cid") { type = NavType.StringType })) { entry ->
            val cid = entry.arguments?.getString("cid") ?: "c01"
            CheckpointScreen(cid = cid, onBack = { navController.popBackStack() }, onNavigate = { navController.navigate(it) })
        }
        composable("quiz/{cid}", arguments = listOf(navArgument("cid") { type = NavType.StringType })) { entry ->
            val cid = entry.arguments?.getString("cid") ?: "c01"
            // "main" returns to the existing map entry instead of pushing a second one.
            QuizScreen(cid = cid, onBack = { navController.popBackStack() }, onNavigate = { if (it == "main") navController.popBackStack("main", inclusive = false) else navController.navigate(it) })
        }
        // These argument-free routes only receive a back callback, so they offer no onNavigate for
        // pushing further destinations.
        composable("daily") { DailyTestScreen(onBack = { navController.popBackStack() }) }
        composable("mock") { MockExamScreen(onBack = { navController.popBackStack() }) }
        composable("review") { ReviewScreen(onBack = { navController.popBackStack() }) }
        composable("signs") { SignGuideScreen(onBack = { navController.popBackStack() }, onNavigate = { navController.navigate(it) }) }
        // A missing signId reaches SignDetailScreen as an empty string.
        composable("sign/{signId}", arguments = listOf(navArgument("signId") { type = NavType.StringType })) { entry ->
            SignDetailScreen(signId = entry.arguments?.getString("signId") ?: "", onBack = { navController.popBackStack() })
        }
        composable("penalties") { PenaltyScreen(onBack = { navController.popBackStack() }) }
        composable("settings") { SettingsScreen(onBack = { navController.popBackStack() }, onNavigate = { navController.navigate(it) }) }
        composable("agreement/{key}", arguments = listOf(navArgument("key") { type = NavType.StringType })) { entry ->
            AgreementScreen(navController, entry.arguments?.getString("key") ?: "user")
        }
        composable("about") { AboutScreen(onBack = { navController.popBackStack() }) }
    }
}
