/*
 * Drives the home screen of MainActivity through Compose semantics at a fixed window size, with
 * native graphics so that pixels can be read back. Helpers find nodes by test tag or text, and
 * click scrolls home_list first, because the lazy list composes only the items near the viewport.
 * Leaving Home is detected by home_list disappearing, and returning to it by home_list
 * reappearing. The reset rule has order 0, so it wraps the compose rule and starts before the
 * activity launches.
 */
package com.beltador.home

import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.domain.model.ThemeMode
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class HomeScreenTest {
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts matching nodes without asserting, so the result may be zero; the wait helpers poll
     * it.
     */
    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    /**
     * Waits up to five seconds for at least one match; on timeout waitUntil throws and the test
     * fails.
     */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(5_000) { count(matcher) > 0 }

    /**
     * Scrolls home_list until a matching item is composed. It throws if no item matches, and the
     * recent-search test relies on that to retry.
     */
    private fun scrollTo(tagOrText: SemanticsMatcher) =
        compose.onNodeWithTag("home_list").performScrollToNode(tagOrText)

    private fun click(tag: String) {
        scrollTo(hasTestTag(tag))
        compose.onNodeWithTag(tag).performClick()
    }

    /** A results screen has replaced Home: Home's list is gone and the bottom bar hides. */
    private fun waitForResultsScreen() {
        compose.waitUntil(5_000) {
            // Both conditions are needed, because the other bottom tabs also hide home_list but
            // keep the bottom bar, as the tab test checks.
            count(hasTestTag("home_list")) == 0 && count(hasTestTag("travel_search_bottom_bar")) == 0
        }
        // filter_button is awaited on the flight, hotel and car results screens alike. It shows
        // that the results content itself has appeared, not just that Home has gone.
        waitFor(hasTestTag("filter_button"))
    }

    private fun pressBack() {
        // Back is dispatched on the UI thread through the activity's dispatcher, the same path a
        // system back press takes.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor(hasTestTag("home_list"))
    }

    private fun showsError(message: String) {
        waitFor(hasTestTag("home_error_message") and hasText(message))
        // The bottom bar still being there shows that the failed validation did not navigate away
        // from Home.
        compose.onNodeWithTag("travel_search_bottom_bar").assertExists()
    }

    private fun topLeftLuminance(): Float {
        compose.waitForIdle()
        // Reads the pixel at (5, 5) of the root capture. Luminance runs from 0 for black to 1 for
        // white, and the thresholds below separate dark and light backgrounds.
        return Color.luminance(compose.onRoot().captureToImage().asAndroidBitmap().getPixel(5, 5))
    }

    @Test
    fun opensOnHomeAndEachTabOpensItsScreen() {
        compose.onNodeWithTag("home_list").assertExists()
        compose.onNodeWithTag("bottom_nav_home").assertIsSelected()
        // Each tab's tag is "bottom_nav_" plus its route, for example bottom_nav_profile.
        for (route in listOf("flight_search", "hotel_search", "favorites", "profile")) {
            compose.onNodeWithTag("bottom_nav_$route").performClick()
            // Only the disappearance of home_list is awaited, because these tab screens keep the
            // bottom bar.
            compose.waitUntil(5_000) { count(hasTestTag("home_list")) == 0 }
            compose.onNodeWithTag("bottom_nav_$route").assertIsSelected()
            compose.onNodeWithTag("travel_search_bottom_bar").assertExists()
        }
        compose.onNodeWithTag("bottom_nav_home").performClick()
        waitFor(hasTestTag("home_list"))
    }

    @Test
    fun flightSearchOpensResultsAndItsRecentSearchRunsAgain() {
        click("home_search_flights_button")
        waitForResultsScreen()

        pressBack()
        // After the search and the return to Home, the earlier flight search is expected to show
        // in the list under this origin and destination title.
        val recent = hasText("Madrid (MAD) → Paris (CDG)")
        // scrollTo throws until the recent item has been added to the list, and runCatching turns
        // each throw into another poll.
        compose.waitUntil(5_000) { runCatching { scrollTo(recent) }.isSuccess }
        compose.onNode(recent).performClick()
        waitForResultsScreen()
    }

    @Test
    fun trendingDestinationFillsHotelFormAndHotelSearchOpensResults() {
        scrollTo(hasTestTag("trending_Rome"))
        // The trending card shows the country and no nightly price.
        compose.onNodeWithTag("trending_Rome").assert(hasText("Italy") and !hasText("/night", substring = true))
        click("trending_Rome")
        // Clicking a trending card switches to the hotels tab and fills the destination with the
        // city and country.
        compose.onNodeWithTag("home_tab_hotels").assertIsSelected()
        compose.onNodeWithTag("home_hotel_destination").assert(hasText("Rome, Italy"))

        click("home_search_hotels_button")
        waitForResultsScreen()
    }

    @Test
    fun carSearchOpensResults() {
        click("home_tab_cars")
        // performTextReplacement replaces the whole field content instead of appending to it.
        compose.onNodeWithTag("home_car_pickup").performTextReplacement("Barcelona (BCN)")
        compose.onNodeWithTag("home_car_driver_age").performTextReplacement("25")
        click("home_search_cars_button")
        waitForResultsScreen()
    }

    @Test
    fun invalidInputShowsTheValidatorMessageAndStaysOnHome() {
        // An empty origin fails the flight validator before any search starts.
        compose.onNodeWithTag("home_flight_origin").performTextReplacement("")
        click("home_search_flights_button")
        showsError("Please enter an origin")

        click("home_tab_hotels")
        // This check-out value is not after the form's check-in, so the hotel validator rejects
        // the search.
        compose.onNodeWithTag("home_hotel_check_out").performTextReplacement("2026-10-10")
        click("home_search_hotels_button")
        showsError("Check-out date must be after check-in date")

        click("home_tab_cars")
        // 17 is one below the minimum age of 18 named in the message.
        compose.onNodeWithTag("home_car_driver_age").performTextReplacement("17")
        click("home_search_cars_button")
        showsError("Driver must be at least 18 years old")
        // An emptied age field counts as 0, which the same rule rejects.
        compose.onNodeWithTag("home_car_driver_age").performTextReplacement("")
        click("home_search_cars_button")
        showsError("Driver must be at least 18 years old")
    }

    @Test
    @Config(qualifiers = "+night")
    fun systemThemeFollowsTheDeviceUntilLightIsChosen() {
        // The reset settings hold ThemeMode.SYSTEM, and the device is in night mode.
        assertTrue(topLeftLuminance() < 0.2f)

        val container = (compose.activity.application as BeltaDorApplication).container
        // The theme is written straight to the settings repository, with no UI interaction. The
        // screen only picks it up by observing the settings, so the next line polls for the
        // redraw.
        runBlocking { container.settingsRepository.updateTheme(ThemeMode.LIGHT) }
        // The screen is captured again on each poll, because recomposition and redraw happen after
        // the write returns.
        compose.waitUntil(5_000) { topLeftLuminance() > 0.8f }
    }
}
