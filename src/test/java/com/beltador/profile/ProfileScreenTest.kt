/*
 * Tests the profile screen in MainActivity, seeding state through the container's repositories and
 * checking both the UI and the stored values. openProfileAsRegistered opens the tab as a guest and
 * then registers through the repository, so the screen must react to the profile flow without any
 * navigation. Items low in the profile list may not be composed yet, so helpers scroll the first
 * scrollable node before clicking.
 */
package com.beltador.profile

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.domain.model.BookingItem
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ProfileScreenTest {
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as BeltaDorApplication).container

    /**
     * present chooses whether the wait ends when a match exists or when none is left.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Scrolls the profile list until [matcher] is composed, then clicks it. */
    private fun scrollAndClick(matcher: SemanticsMatcher) {
        // The first node with a scroll action is taken as the profile list; performScrollToNode
        // throws if no descendant matches.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(matcher)
        compose.onNode(matcher).performClick()
    }

    private fun openProfileAsRegistered() {
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        // Waiting for the guest label makes sure the screen has loaded before registering, so the
        // name appears as a live update.
        waitFor(hasText("Register / Sign In"))
        runBlocking { container.userRepository.registerUser("Ada", "Lovelace", "ada@example.com", "+33123456789") }
        waitFor(hasText("Ada Lovelace"))
    }

    // A Compose dialog holding a text field never idles under Robolectric once the window is wider
    // than 320dp (robolectric/robolectric#8460), so the edit dialog runs at that width.
    @Test
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun guestRegistersEditsAndResetsToGuest() {
        openProfileAsRegistered()
        compose.onNodeWithText("+33123456789").assertExists()
        // Registration alone gives 500 points, the same award the hotel tests add to their booking
        // points.
        compose.onNodeWithText("BeltaDor Member \u2022 500 pts").assertExists()

        compose.onNodeWithTag("profile_edit_button").performClick()
        // The first name is typed with a trailing space, and the check below expects it to be
        // stored without that space.
        compose.onNodeWithTag("edit_profile_first_name").performTextReplacement("Grace ")
        compose.onNodeWithTag("edit_profile_email").performTextReplacement("grace@example.com")
        compose.onNodeWithTag("edit_profile_airport").performTextReplacement("CDG")
        compose.onNodeWithTag("edit_profile_save_button").performClick()
        waitFor(hasText("Grace Lovelace"))
        val edited = runBlocking { container.userRepository.userProfileFlow.first() }
        assertEquals("Grace", edited.firstName)
        assertEquals("grace@example.com", edited.email)
        assertEquals("CDG", edited.homeAirport)

        // The reset button sits low in the list, so it is scrolled into composition before the
        // click.
        scrollAndClick(hasTestTag("reset_to_guest_button"))
        compose.onNodeWithTag("confirm_reset_to_guest_button").performClick()
        waitFor(hasText("Register / Sign In"))
        // Checks the stored profile as well, not just the guest label on screen.
        assertFalse(runBlocking { container.userRepository.userProfileFlow.first().isRegistered })
    }

    @Test
    fun bookingsInChosenCurrencyAndHistoryClear() {
        // All state is seeded before the profile opens, so the screen shows it when it first
        // loads.
        runBlocking {
            container.settingsRepository.updateCurrency(Currency.GBP)
            container.bookingRepository.createBooking(
                BookingItem("HTL-1", ItemType.HOTEL, "Hotel Lumiere", "Lyon", "2 nights", priceEur = 200.0)
            )
            container.recentSearchesRepository.addRecentSearch(
                RecentSearchItem(type = ItemType.CAR, title = "Nice Airport", subtitle = "3 days", rawParams = "")
            )
        }
        openProfileAsRegistered()
        // 200 EUR x 0.85 = £170
        waitFor(hasText("£170"))
        // onNodeWithText matches the whole text by default, so this finds the bookings Clear
        // button and not Clear History.
        compose.onNodeWithText("Clear").performClick()
        waitFor(hasText("No travel bookings yet"))
        assertTrue(runBlocking { container.bookingRepository.bookings.first().isEmpty() })

        // Scrolling to the seeded search first shows that it was listed before the history is
        // cleared.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Nice Airport"))
        scrollAndClick(hasText("Clear History"))
        waitFor(hasText("No recent searches yet"))
        // The repository is checked as well, so the clear must have reached storage and not only
        // the UI.
        assertTrue(runBlocking { container.recentSearchesRepository.getRecentSearches().first().isEmpty() })
    }
}
