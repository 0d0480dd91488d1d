/*
 * Robolectric Compose tests drive the real MainActivity through the profile tab into settings.
 * They check that each choice is saved to the settings repository and shown on screen, that the
 * flight search form starts from the saved defaults, and that switching theme recolours the
 * screen. ResetAppStateRule runs before the compose rule, so every test starts from empty storage.
 * The helpers read the saved settings directly with stored(), poll the semantics tree with
 * waitFor, and reach hidden list items with scrollAndClick.
 */
package com.beltador.settings

import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.data.remote.MockTravelDataSource
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Currency
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.ThemeMode
import com.beltador.domain.model.UserSettings
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode lets captureToImage return real rendered pixels, which the luminance test
 * reads.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SettingsScreenTest {
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as BeltaDorApplication).container

    /**
     * Blocks for the first emission of settingsFlow, so each call gives a fresh snapshot;
     * waitUntil calls it on every poll until the saved state matches.
     */
    private fun stored() = runBlocking { container.settingsRepository.settingsFlow.first() }

    /**
     * onAllNodes gives an empty list when nothing matches instead of failing, so the poll keeps
     * waiting; waitUntil throws after 5000 ms.
     */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openSettings() {
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.onNodeWithTag("profile_settings_button").performClick()
        // The dark theme option appearing marks the settings screen as composed and ready for
        // clicks.
        waitFor(hasTestTag("theme_DARK"))
    }

    private fun scrollAndClick(tag: String) {
        // Scrolls the first scrollable container until the tagged node is reached, so items below
        // the visible area can be clicked.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasTestTag(tag))
        compose.onNodeWithTag(tag).performClick()
    }

    @Test
    fun changesAreStoredAndBackReturns() {
        openSettings()
        compose.onNodeWithTag("theme_LIGHT").performClick()
        compose.onNodeWithTag("currency_GBP").performClick()
        scrollAndClick("switch_promotions")
        scrollAndClick("switch_price_alerts")
        scrollAndClick("cabin_BUSINESS")
        scrollAndClick("passengers_increase")
        // Waiting for the saved count of 2 before clicking again keeps the two increases in order,
        // so the count goes 1, 2, 3.
        compose.waitUntil(5_000) { stored().defaultPassengers == 2 }
        scrollAndClick("passengers_increase")

        // One click on each switch gives promotions true and price alerts false. Travel reminders
        // is never touched and stays true.
        val expected = UserSettings(
            themeMode = ThemeMode.LIGHT, currency = Currency.GBP, priceAlertsEnabled = false,
            travelRemindersEnabled = true, promotionsEnabled = true,
            defaultCabinClass = CabinClass.BUSINESS, defaultPassengers = 3
        )
        // Data class equality compares all seven fields, so any one setting that was not saved
        // keeps the wait going until it times out.
        compose.waitUntil(5_000) { stored() == expected }
        // Checks that the screen shows the new count as well as the stored value.
        waitFor(hasTestTag("passengers_value") and hasText("3"))

        compose.onNodeWithTag("settings_back").performClick()
        waitFor(hasTestTag("profile_settings_button"))

        // The flight form takes the search defaults, after a recreation too, and its search carries them.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithTag("bottom_nav_flight_search").performClick()
        waitFor(hasTestTag("flight_search_button"))
        compose.onNodeWithTag("cabin_BUSINESS").assertIsSelected()
        compose.onNodeWithTag("adults_count").assertTextEquals("3")
        compose.onNodeWithTag("flight_search_button").performClick()
        // The request repeats the form's fixed route and dates with the saved defaults. The first
        // generated flight's card only appears if the search used adults = 3 and BUSINESS.
        val request = FlightSearchRequest("Madrid (MAD)", "Paris (CDG)", "2026-10-15", "2026-10-22", adults = 3, cabinClass = CabinClass.BUSINESS)
        waitFor(hasTestTag("flight_card_${MockTravelDataSource.generateFlights(request).first().id}"))

        // A class and adult count picked on the form outlive a recreation; the defaults don't overwrite them.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(hasTestTag("flight_search_button"))
        compose.onNodeWithTag("cabin_PREMIUM_ECONOMY").performClick()
        // Raises the adult count from the default 3 to 4, which the assertion after recreation
        // expects.
        compose.onNodeWithTag("adults_plus").performClick()
        compose.activityRule.scenario.recreate()
        compose.onNodeWithTag("bottom_nav_flight_search").performClick()
        waitFor(hasTestTag("flight_search_button"))
        compose.onNodeWithTag("cabin_PREMIUM_ECONOMY").assertIsSelected()
        compose.onNodeWithTag("adults_count").assertTextEquals("4")
    }

    @Test
    fun darkThemeRecoloursTheScreen() {
        openSettings()
        compose.onNodeWithTag("theme_LIGHT").performClick()
        compose.waitUntil(5_000) { stored().themeMode == ThemeMode.LIGHT }
        // waitForIdle lets the recomposition in the new theme finish before the capture.
        compose.waitForIdle()
        val light = topLeftLuminance()

        compose.onNodeWithTag("theme_DARK").performClick()
        compose.waitUntil(5_000) { stored().themeMode == ThemeMode.DARK }
        compose.waitForIdle()
        val dark = topLeftLuminance()
        // A luminance of 0.5 splits the two themes: the light background must be above it and the
        // dark one below it.
        assertTrue("light=$light dark=$dark", light > 0.5f && dark < 0.5f)
    }

    private fun topLeftLuminance(): Float {
        // The pixel at (5, 5) sits near the top-left corner, where the screen background shows.
        val pixel = compose.onRoot().captureToImage().asAndroidBitmap().getPixel(5, 5)
        return Color.luminance(pixel)
    }
}
