/*
 * Runs hotel flows end to end in MainActivity, computing expected values from the same container
 * objects the UI uses. The tests fetch hotels from the repository directly and run
 * filterAndSortHotelsUseCase themselves, so assertions follow the data rather than fixed names or
 * counts. One flow moves from the search form through results, the filter dialog and details to a
 * booking, then checks the profile and the booking repository for the stored booking and points.
 * container is a getter because the activity exists only after the compose rule has launched it.
 */
package com.beltador.hotels

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.domain.model.Currency
import com.beltador.domain.model.HotelFilter
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.model.HotelSortOption
import com.beltador.domain.model.ItemType
import com.beltador.domain.usecase.ValidationResult
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class HotelFlowTest {
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as BeltaDorApplication).container
    /**
     * The same request serves the direct repository search and supplies the destination typed into
     * the form.
     */
    private val request = HotelSearchRequest("Rome, Italy", "2026-10-15", "2026-10-20", 2, 1)

    private fun waitForTag(tag: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches substrings, so long texts such as the description are still found inside a larger
     * text node.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Collects the tags of every composed node whose tag starts with hotel_card_, in the order the
     * semantics tree returns them. Cards outside the lazy list's composed range are not included.
     */
    private fun cardTags() = compose.onAllNodes(SemanticsMatcher("hotel card") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("hotel_card_") == true
    }).fetchSemanticsNodes().map { it.config[SemanticsProperties.TestTag] }

    // A Compose dialog holding a text field never idles under Robolectric once the window is wider
    // than 320dp (robolectric/robolectric#8460); the guest registers in such a dialog.
    @Test
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun searchSortFilterDetailsFavoriteAndGuestBooking() {
        // The currency is set before the screen opens, so every price below is formatted in GBP.
        runBlocking { container.settingsRepository.updateCurrency(Currency.GBP) }
        // The same search the UI will run, performed directly to learn the full result list.
        val hotels = runBlocking { container.hotelRepository.searchHotels(request) }.getOrThrow()
        compose.onNodeWithTag("bottom_nav_hotel_search").performClick()
        waitForTag("hotel_destination")

        // A blank destination shows the validator's message and stays on the form.
        compose.onNodeWithTag("hotel_destination").performTextClearance()
        compose.onNodeWithTag("hotel_search_button").performClick()
        // The expected message comes from the validator itself with a blank destination, so its
        // wording is not fixed in the test.
        val blank = container.validateHotelSearchUseCase(request.copy(destination = " ")) as ValidationResult.Invalid
        compose.onNodeWithTag("hotel_error_message").assertTextEquals(blank.message)

        compose.onNodeWithTag("hotel_destination").performTextInput(request.destination)
        compose.onNodeWithTag("hotel_search_button").performClick()
        waitForTag("hotel_results_count")
        // The count text reads shown of total; with no filter, both equal hotels.size.
        compose.onNodeWithTag("hotel_results_count").assertTextEquals("${hotels.size} of ${hotels.size} hotels")
        val top = container.filterAndSortHotelsUseCase(hotels, HotelFilter(), HotelSortOption.RECOMMENDED).first()
        // The first card under the default sort shows its nightly price converted and formatted by
        // Currency.GBP.
        compose.onNodeWithTag("hotel_card_${top.id}").assert(hasText(Currency.GBP.format(top.pricePerNightEur)))

        // Filter to 4.0+ with WiFi through the dialog, sort cheapest first: cards follow the use case.
        compose.onNodeWithTag("filter_button").performClick()
        compose.onNodeWithTag("filter_rating_4.0").performClick()
        compose.onNodeWithTag("filter_amenity_Free WiFi").performClick()
        compose.onNodeWithTag("filter_apply").performClick()
        compose.onNodeWithTag("sort_CHEAPEST").performClick()
        // Built by hand to match the two dialog choices, so that the expected list can be
        // computed.
        val filter = HotelFilter(minRating = 4.0, selectedAmenities = setOf("Free WiFi"))
        val expected = container.filterAndSortHotelsUseCase(hotels, filter, HotelSortOption.CHEAPEST)
        // Guards the test itself: unless the filter keeps some hotels and drops others, the checks
        // below would prove nothing.
        assertTrue(expected.isNotEmpty() && expected.size < hotels.size)
        compose.onNodeWithTag("hotel_results_count").assertTextEquals("${expected.size} of ${hotels.size} hotels")
        val shown = cardTags()
        assertTrue(shown.isNotEmpty())
        // Only the composed cards are compared, so the expected list is cut to their count; they
        // must be its leading entries, in order.
        assertEquals(expected.map { "hotel_card_${it.id}" }.take(shown.size), shown)

        // Reset brings every hotel back.
        compose.onNodeWithTag("filter_button").performClick()
        // filter_reset is clicked without filter_apply, and the count is checked right away, so
        // the reset must take effect at once.
        compose.onNodeWithTag("filter_reset").performClick()
        compose.onNodeWithTag("hotel_results_count").assertTextEquals("${hotels.size} of ${hotels.size} hotels")

        // The hotel is taken from the filtered list, but its card is clicked after the reset, when
        // every hotel is listed again.
        val hotel = expected.first()
        compose.onNodeWithTag("hotel_card_${hotel.id}").performClick()
        waitForTag("hotel_rating")
        waitForText(hotel.description)
        waitForText(hotel.checkInTime)
        // Each room row is tagged by its index and must contain that room's nightly price in GBP.
        hotel.rooms.forEachIndexed { i, room ->
            compose.onNodeWithTag("hotel_room_$i").assert(hasAnyDescendant(hasText(Currency.GBP.format(room.pricePerNightEur))))
        }
        compose.onNodeWithTag("favorite_button").performClick()
        // The favorite icon's content description switches to the remove label once the favorite
        // is stored.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasContentDescription("Remove from favorites")).fetchSemanticsNodes().isNotEmpty()
        }

        // A guest registers in the dialog and the booking follows at once.
        compose.onNodeWithTag("book_button").performClick()
        compose.onNodeWithTag("registration_first_name").performTextInput("Grace")
        compose.onNodeWithTag("registration_last_name").performTextInput("Hopper")
        compose.onNodeWithTag("registration_email").performTextInput("grace@example.com")
        compose.onNodeWithTag("registration_submit_button").performClick()
        waitForTag("booking_confirmed")

        compose.onNodeWithTag("hotel_details_back").performClick()
        waitForTag("hotel_results_back")
        compose.onNodeWithTag("hotel_results_back").performClick()
        waitForTag("bottom_nav_profile")
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        // 500 for registering plus 200 for the hotel booking.
        waitForText("700 pts")
        waitForText(hotel.name)
        // single() fails unless exactly one booking exists, so the guest flow must have stored
        // just this one.
        val booking = runBlocking { container.bookingRepository.bookings.first() }.single()
        assertEquals(ItemType.HOTEL, booking.type)
        // The booked price equals one night's price, compared with zero tolerance.
        assertEquals(hotel.pricePerNightEur, booking.priceEur, 0.0)
    }

    @Test
    fun registeredUserConfirmsBookingInTheDialog() {
        // Registering through the repository first means the book button leads to the confirmation
        // dialog instead of the guest registration dialog.
        runBlocking { container.userRepository.registerUser("Ada", "Lovelace", "ada@example.com", "") }
        // The search button is later pressed with the form unchanged, so the test expects the
        // form's values to produce this Paris hotel's card.
        val hotels = runBlocking { container.hotelRepository.searchHotels(HotelSearchRequest("Paris, France", "2026-10-15", "2026-10-20")) }.getOrThrow()
        val hotel = container.filterAndSortHotelsUseCase(hotels, HotelFilter(), HotelSortOption.RECOMMENDED).first()
        compose.onNodeWithTag("bottom_nav_hotel_search").performClick()
        waitForTag("hotel_search_button")
        compose.onNodeWithTag("hotel_search_button").performClick()
        waitForTag("hotel_card_${hotel.id}")
        compose.onNodeWithTag("hotel_card_${hotel.id}").performClick()
        waitForTag("book_button")

        compose.onNodeWithTag("book_button").performClick()
        compose.onNodeWithTag("confirm_booking_button").performClick()
        waitForTag("booking_confirmed")
        // Points are read from the profile flow; 700 is the same sum as in the other test, 500 for
        // registering plus 200 for a hotel booking.
        compose.waitUntil(5_000) { runBlocking { container.userRepository.userProfileFlow.first() }.points == 700 }
        assertEquals(hotel.name, runBlocking { container.bookingRepository.bookings.first() }.single().title)
    }
}
