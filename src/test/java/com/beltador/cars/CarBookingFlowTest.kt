/*
 * Runs the car flow end to end through MainActivity. First it computes the expected search, filter
 * and sort results through the container's repository and use case. Then it drives the screens and
 * compares what they show against those results. Currency is set to USD before anything renders,
 * so every price check formats the EUR price with Currency.USD. A single test continues through
 * details, favouriting, guest registration with booking, and the profile's points and booking
 * entry.
 */
package com.beltador.cars

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.domain.model.CarCategory
import com.beltador.domain.model.CarFilter
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.CarSortOption
import com.beltador.domain.model.Currency
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CarBookingFlowTest {
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as BeltaDorApplication).container

    private fun waitForTag(tag: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeSearchFilterSortDetailsFavoriteAndGuestBooking() {
        // Set before the activity's first search, so the cards are priced in USD from the start.
        runBlocking { container.settingsRepository.updateCurrency(Currency.USD) }
        // Home's Cars tab starts from the form defaults.
        val cars = runBlocking {
            container.carRepository.searchCars(
                CarSearchRequest("Madrid Barajas Airport (MAD)", "Madrid Barajas Airport (MAD)", "2026-10-15", returnDate = "2026-10-20")
            )
        }.getOrThrow()
        // The cheapest car by EUR price per day, whose card must show the USD-formatted daily
        // price.
        val cheapest = cars.minBy { it.pricePerDayEur }

        compose.onNodeWithTag("home_tab_cars").performClick()
        compose.onNodeWithTag("home_search_cars_button").performClick()
        waitForTag("car_card_${cheapest.id}")
        // The substring match lets the price be found inside longer card text.
        waitForText(Currency.USD.format(cheapest.pricePerDayEur) + "/day")
        compose.onNodeWithTag("car_card_${cheapest.id}")
            .assert(hasText(Currency.USD.format(cheapest.pricePerDayEur) + "/day", substring = true))
        // With no filter applied, the count reads "n of n cars".
        compose.onNodeWithTag("car_results_count").assert(hasText("${cars.size} of ${cars.size} cars"))

        // Filter to electric cars through the dialog, then sort by vehicle type.
        compose.onNodeWithTag("filter_button").performClick()
        compose.onNodeWithTag("filter_category_ELECTRIC").performClick()
        compose.onNodeWithTag("filter_apply").performClick()
        val electric = cars.filter { it.category == CarCategory.ELECTRIC }
        compose.onNodeWithTag("car_results_count").assert(hasText("${electric.size} of ${cars.size} cars"))
        compose.onNodeWithTag("sort_VEHICLE_TYPE").performClick()
        // Collects the tags of every node starting with "car_card_", in semantics tree order,
        // which the test compares with the expected result order.
        val cardTags = compose.onAllNodes(SemanticsMatcher("car card") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("car_card_") == true })
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.TestTag] }
        // The expected order comes from filterAndSortCarsUseCase with the same electric-only
        // filter and VEHICLE_TYPE sort.
        val expected = container.filterAndSortCarsUseCase(cars, CarFilter(selectedCategories = setOf(CarCategory.ELECTRIC)), CarSortOption.VEHICLE_TYPE)
        // Comparing lists checks that both the set of cards and their order match.
        assertEquals(expected.map { "car_card_${it.id}" }, cardTags)

        // The first car after filtering and sorting is the one opened and booked.
        val car = expected.first()
        compose.onNodeWithTag("car_card_${car.id}").performClick()
        waitForTag("car_price_per_day")
        compose.onNodeWithTag("car_price_per_day").assert(hasText(Currency.USD.format(car.pricePerDayEur) + "/day"))
        compose.onNodeWithTag("favorite_button").performClick()
        // The favourite button's content description switching to "Remove from favorites" confirms
        // the toggle took effect.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasContentDescription("Remove from favorites")).fetchSemanticsNodes().isNotEmpty()
        }

        // A guest registers in the dialog and the booking follows at once.
        compose.onNodeWithTag("book_button").performClick()
        compose.onNodeWithTag("registration_first_name").performTextReplacement("Ada")
        compose.onNodeWithTag("registration_last_name").performTextReplacement("Lovelace")
        compose.onNodeWithTag("registration_email").performTextReplacement("ada@example.com")
        compose.onNodeWithTag("registration_phone").performTextReplacement("+34 600 000 000")
        compose.onNodeWithTag("registration_submit_button").performClick()
        waitForTag("booking_confirmed")

        // Two back presses return through the results screen to the screen with the bottom
        // navigation.
        compose.onNodeWithTag("car_details_back").performClick()
        waitForTag("car_results_back")
        compose.onNodeWithTag("car_results_back").performClick()
        waitForTag("bottom_nav_profile")
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        // 500 for registering plus 100 for the car booking.
        waitForText("600 pts")
        // The booked car's name must appear on the profile.
        waitForText(car.name)
    }
}
