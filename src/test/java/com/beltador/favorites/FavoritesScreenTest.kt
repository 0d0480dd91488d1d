/*
 * Drives the Favorites screen of MainActivity through Compose test tags. Favorites are seeded
 * through the repository, then the bottom tab is opened. The tests check the type tabs, removal,
 * currency repricing, opening details and the empty-state button's navigation. ResetAppStateRule
 * has the lower order, so it wraps the Compose rule and the activity launch. List changes arrive
 * from flows, so waitFor polls node counts for up to five seconds, and seedAndOpen blocks until
 * every seeded row is shown.
 */
package com.beltador.favorites

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.Currency
import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.ItemType
import com.beltador.testing.ResetAppStateRule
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
class FavoritesScreenTest {
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as BeltaDorApplication).container

    /**
     * Counts matches without asserting, so zero is a valid answer.
     */
    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    /**
     * With present false it waits for the matching nodes to vanish.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) =
        compose.waitUntil(5_000) { (count(matcher) > 0) == present }

    private fun seedAndOpen(vararg items: FavoriteItem) {
        runBlocking { items.forEach { container.favoritesRepository.toggleFavorite(it) } }
        compose.onNodeWithTag("bottom_nav_favorites").performClick()
        items.forEach { waitFor(hasTestTag("favorite_item_${it.itemId}")) }
    }

    @Test
    fun tabsShowOnlyTheirTypeAndBinRemovesOne() {
        seedAndOpen(
            FavoriteItem("FL1", "FL1", ItemType.FLIGHT, "Paris → Rome", "Air Test", basePriceEur = 120.0),
            FavoriteItem("HT1", "HT1", ItemType.HOTEL, "Hotel Lumiere", "Lyon", basePriceEur = 80.0),
            FavoriteItem("CR1", "CR1", ItemType.CAR, "Fiat 500", "Nice", basePriceEur = 40.0)
        )
        // Before any currency change, prices show in euros, and the flight's 120 appears exactly
        // once.
        assertEquals(1, count(hasText("€120")))

        compose.onNodeWithTag("favorite_tab_HOTELS").performClick()
        // Other types leave the list asynchronously, so the flight row's removal is awaited before
        // checking.
        waitFor(hasTestTag("favorite_item_FL1"), present = false)
        compose.onNodeWithTag("favorite_item_HT1").assertIsDisplayed()
        assertEquals(0, count(hasTestTag("favorite_item_CR1")))

        // The bin removes the item from storage, not only from the screen, and leaves the Hotels
        // tab empty.
        compose.onNodeWithTag("remove_favorite_HT1").performClick()
        waitFor(hasText("No favorites yet"))
        assertFalse(runBlocking { container.favoritesRepository.isFavorite("HT1") })

        compose.onNodeWithTag("favorite_tab_ALL").performClick()
        waitFor(hasTestTag("favorite_item_FL1"))
        compose.onNodeWithTag("favorite_item_CR1").assertIsDisplayed()
        assertEquals(0, count(hasTestTag("favorite_item_HT1")))

        // A new currency reprices the saved items at once: 120 EUR x 1.08 = $130.
        runBlocking { container.settingsRepository.updateCurrency(Currency.USD) }
        waitFor(hasText("$130"))
    }

    @Test
    fun tapOpensItsDetails() {
        // The first car of a real search, so the details screen can find it by its id.
        val car = runBlocking {
            container.carRepository.searchCars(CarSearchRequest("Madrid", "Madrid", "2026-10-15", returnDate = "2026-10-20"))
                .getOrThrow().first()
        }
        seedAndOpen(FavoriteItem(car.id, car.id, ItemType.CAR, "Saved car", "Madrid", basePriceEur = car.pricePerDayEur))
        compose.onNodeWithTag("favorite_item_${car.id}").performClick()
        waitFor(hasText("Car Details"))
        // The shown name comes from the repository's car, not from the favorite's title.
        waitFor(hasText(car.name))
    }

    @Test
    fun startExploringGoesBackHomeWithoutStackingIt() {
        compose.onNodeWithTag("bottom_nav_favorites").performClick()
        // The explore button must leave the Favorites screen.
        compose.onNodeWithTag("favorites_explore_button").performClick()
        waitFor(hasTestTag("favorites_explore_button"), present = false)
        // Home is the only entry left, so back leaves the app instead of reopening Favorites.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // isFinishing true means the back press closed the activity.
        assertTrue(compose.activity.isFinishing)
    }
}
