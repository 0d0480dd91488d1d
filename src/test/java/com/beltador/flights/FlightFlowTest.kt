/*
 * End-to-end Compose tests of the flight path in MainActivity. One test runs the default search
 * through each sort order, the stops filter, details, favoriting, guest booking, and the profile's
 * points and trips. The other checks the form's validation messages. Expected values come from the
 * same domain code the app uses: the flight repository, FilterAndSortFlightsUseCase and
 * ValidateFlightSearchUseCase. request() turns form state into the request the screen would send.
 * Results and stored data arrive asynchronously, so waits poll the semantics tree for up to five
 * seconds.
 */
package com.beltador.flights

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.domain.model.Currency
import com.beltador.domain.model.FlightFilter
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.FlightSortOption
import com.beltador.domain.usecase.FilterAndSortFlightsUseCase
import com.beltador.domain.usecase.ValidateFlightSearchUseCase
import com.beltador.domain.usecase.ValidationResult
import com.beltador.presentation.flights.FlightSearchFormState
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class FlightFlowTest {
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as BeltaDorApplication).container

    /**
     * Maps the form field by field; if it differs from the screen's own conversion, the computed
     * expectations will not match what is shown.
     */
    private fun request(form: FlightSearchFormState) = FlightSearchRequest(
        form.origin, form.destination, form.departureDate, form.returnDate,
        form.adults, form.children, form.infants, form.cabinClass, form.isRoundTrip
    )

    private fun waitForTag(tag: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Substring match, because the text may sit inside a longer label.
     */
    private fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Top edge in root coordinates, used to compare the on-screen order of cards.
     */
    private fun top(tag: String) = compose.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot.top

    /**
     * Waits for the nav item before clicking and for the search button after, so callers start on
     * a ready form.
     */
    private fun openFlightsTab() {
        waitForTag("bottom_nav_flight_search")
        compose.onNodeWithTag("bottom_nav_flight_search").performClick()
        waitForTag("flight_search_button")
    }

    @Test
    fun searchSortFilterFavoriteAndBookAsGuest() {
        // Set before searching, so every price must show in dollars.
        runBlocking { container.settingsRepository.updateCurrency(Currency.USD) }
        openFlightsTab()
        compose.onNodeWithTag("flight_search_button").performClick()
        waitForTag("results_count")
        // The repository keeps the list of this search, so the same request gives the shown flights.
        val flights = runBlocking { container.flightRepository.searchFlights(request(FlightSearchFormState())) }.getOrThrow()
        // With no filter, the shown and found counts both equal the full list size.
        compose.onNodeWithTag("results_count").assertTextEquals("Showing ${flights.size} of ${flights.size} flights found")

        val sorter = FilterAndSortFlightsUseCase()
        FlightSortOption.entries.forEach { option ->
            compose.onNodeWithTag("sort_${option.name}").performClick()
            compose.waitForIdle()
            // The use case gives the expected first two flights; destructuring needs at least two
            // in the list.
            val (first, second) = sorter(flights, FlightFilter(), option)
            assertTrue(option.name, top("flight_card_${first.id}") < top("flight_card_${second.id}"))
            // Read from the unmerged tree, because the price tag sits inside the card's merged
            // node.
            compose.onNodeWithTag("flight_price_${first.id}", useUnmergedTree = true).assertTextEquals(Currency.USD.format(first.basePriceEur))
        }

        compose.onNodeWithTag("filter_button").performClick()
        // stops_0 keeps only direct flights, while the count line keeps the full total; a flight
        // with stops must be gone.
        compose.onNodeWithTag("stops_0").performClick()
        compose.onNodeWithTag("filter_apply").performClick()
        val direct = flights.filter { it.stops == 0 }
        compose.onNodeWithTag("results_count").assertTextEquals("Showing ${direct.size} of ${flights.size} flights found")
        compose.onNodeWithTag("flight_card_${flights.first { it.stops > 0 }.id}").assertDoesNotExist()

        val flight = direct.first()
        compose.onNodeWithTag("flight_card_${flight.id}").performClick()
        waitForTag("book_button")
        compose.onNodeWithTag("details_price").assertTextEquals(Currency.USD.format(flight.basePriceEur))
        waitForText(flight.aircraft)
        waitForText(flight.durationFormatted)

        // Reads storage directly, so each toggle is checked in the repository, not only on the
        // icon.
        fun isFavorite() = runBlocking { container.favoritesRepository.isFavorite(flight.id) }
        compose.onNodeWithTag("favorite_button").performClick()
        compose.waitUntil(5_000) { isFavorite() }
        compose.onNodeWithTag("favorite_button").performClick()
        compose.waitUntil(5_000) { !isFavorite() }

        // Booking as a guest opens the registration form, and submitting it must complete the
        // booking shown by booked_label.
        compose.onNodeWithTag("book_button").performClick()
        compose.onNodeWithTag("registration_first_name").performTextInput("Ada")
        compose.onNodeWithTag("registration_last_name").performTextInput("Lovelace")
        compose.onNodeWithTag("registration_email").performTextInput("ada@example.com")
        compose.onNodeWithTag("registration_phone").performTextInput("+34 600 123 456")
        compose.onNodeWithTag("registration_submit_button").performClick()
        waitForTag("booked_label")

        // Backs out of details and then results before switching tabs.
        compose.onNodeWithTag("details_back_button").performClick()
        waitForTag("results_back_button")
        compose.onNodeWithTag("results_back_button").performClick()
        openFlightsTab()
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        // The profile must show 650 points after registering and booking.
        waitForText("650 pts")
        val title = "${flight.airline} ${flight.flightNumber}"
        // Scrolls the profile's scrollable container until the booked flight's airline and number
        // appear.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        waitForText("My Trips & Bookings")
    }

    @Test
    fun invalidSearchShowsTheValidatorsMessage() {
        // Runs the validator on the same form state, so the expected text follows any change to
        // the messages.
        fun expected(form: FlightSearchFormState) =
            (ValidateFlightSearchUseCase()(request(form)) as ValidationResult.Invalid).message
        openFlightsTab()

        // Clearing only the destination in the default form must show the validator's message for
        // that form.
        compose.onNodeWithTag("flight_destination").performTextClearance()
        compose.onNodeWithTag("flight_search_button").performClick()
        compose.onNodeWithTag("flight_error_message").assertTextEquals(expected(FlightSearchFormState(destination = "")))

        compose.onNodeWithTag("flight_destination").performTextInput("Paris (CDG)")
        // An early return date in the default form must show the validator's message for that
        // form.
        compose.onNodeWithTag("flight_return_date").performTextReplacement("2026-10-01")
        compose.onNodeWithTag("flight_search_button").performClick()
        compose.onNodeWithTag("flight_error_message")
            .assertTextEquals(expected(FlightSearchFormState(returnDate = "2026-10-01")))
        // A failed validation must not open the results screen.
        compose.onNodeWithTag("results_count").assertDoesNotExist()
    }
}
