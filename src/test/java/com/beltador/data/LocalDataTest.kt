/*
 * Exercises the data layer under Robolectric: the mock-backed search repositories, Room storage of
 * favorites, bookings and recent searches, live favorite flows, and the stored settings and
 * profile. Writes go through the app container's repositories. Reads come back through fresh
 * objects: a second Room instance on the same file, a new DefaultAppContainer or a new
 * SettingsDataStore. A pass therefore shows the data was stored rather than held in memory. Tests
 * block with runBlocking, and the single flow watcher runs on IO and reports its values through a
 * channel.
 */
package com.beltador.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.data.local.datastore.SettingsDataStore
import com.beltador.data.local.db.BeltaDorDatabase
import com.beltador.data.remote.MockTravelDataSource
import com.beltador.data.repository.BookingRepositoryImpl
import com.beltador.data.repository.FavoritesRepositoryImpl
import com.beltador.data.repository.RecentSearchesRepositoryImpl
import com.beltador.data.repository.UserRepositoryImpl
import com.beltador.di.DefaultAppContainer
import com.beltador.domain.model.BookingItem
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.Currency
import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem
import com.beltador.domain.model.ThemeMode
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LocalDataTest {
    @get:Rule val reset = ResetAppStateRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val container = (context as BeltaDorApplication).container

    /**
     * id and itemId are the same, imageUrl is null and the price is fixed; createdAt decides list
     * order, newest first, as the C-1 before F-1 check below shows.
     */
    private fun favorite(id: String, type: ItemType, createdAt: Long) =
        FavoriteItem(id, id, type, "Title $id", "Sub", null, 120.0, "{}", createdAt)

    @Test
    fun searchesGiveRequestBoundResultsThatByIdFallbacksFind() = runBlocking {
        val flight = FlightSearchRequest("Madrid (MAD)", "Paris (CDG)", "2026-10-15", "2026-10-22")
        // Different destinations must give different lists, so results depend on the request.
        assertNotEquals(container.flightRepository.searchFlights(flight).getOrThrow(),
            container.flightRepository.searchFlights(flight.copy(destination = "Rome")).getOrThrow())
        // The repositories' by-id fallbacks regenerate their fixed sample searches.
        val f = MockTravelDataSource.generateFlights(FlightSearchRequest("Madrid", "New York", "2026-10-15"))[4]
        // A lookup by id alone must return an equal object, so regenerated items match searched
        // ones field for field.
        assertEquals(f, container.flightRepository.getFlightById(f.id).getOrThrow())
        val h = MockTravelDataSource.generateHotels(HotelSearchRequest("Paris", "2026-10-15", "2026-10-20"))[2]
        assertEquals(h, container.hotelRepository.getHotelById(h.id).getOrThrow())
        val c = MockTravelDataSource.generateCars(CarSearchRequest("Madrid", "Madrid", "2026-10-15", returnDate = "2026-10-20"))[3]
        assertEquals(c, container.carRepository.getCarById(c.id).getOrThrow())
    }

    @Test
    fun favoriteBookingAndRecentSearchSurviveRestart() = runBlocking {
        // Timestamps 10 and 20 for bookings and 100, 200 and 300 for searches set the expected
        // newest-first orders read back below.
        container.favoritesRepository.toggleFavorite(favorite("H-1", ItemType.HOTEL, 1))
        container.bookingRepository.createBooking(BookingItem("FLT-1", ItemType.FLIGHT, "MAD → CDG", "Iberia", "1 adult", 199.0, 10))
        container.bookingRepository.createBooking(BookingItem("CAR-1", ItemType.CAR, "Fiat 500", "Hertz", "3 days", 90.0, 20))
        (1..3).forEach {
            container.recentSearchesRepository.addRecentSearch(RecentSearchItem(type = ItemType.CAR, title = "S$it", subtitle = "", rawParams = "p$it", timestamp = it * 100L))
        }

        // A second database instance on the app's file reads only what reached the disk.
        val path = BeltaDorDatabase.getDatabase(context).path!!
        // A separate instance on the same path, not the shared singleton, so its reads must come
        // from the file.
        val reopened = Room.databaseBuilder(context, BeltaDorDatabase::class.java, path).build()
        try {
            val favorites = FavoritesRepositoryImpl(reopened.favoriteDao()).getAllFavorites().first()
            assertEquals(listOf("H-1"), favorites.map { it.itemId })
            // A null imageUrl must read back as null.
            assertEquals(null, favorites.single().imageUrl)
            assertEquals(listOf("CAR-1", "FLT-1"), BookingRepositoryImpl(reopened.bookingDao()).bookings.first().map { it.id })
            // Limit 2 over three entries keeps the two newest, S3 then S2; ids that rise with
            // insertion show S3 was inserted last.
            val recent = RecentSearchesRepositoryImpl(reopened.recentSearchDao()).getRecentSearches(2).first()
            assertEquals(listOf("S3", "S2"), recent.map { it.title })
            assertTrue(recent[0].id > recent[1].id)
        } finally {
            reopened.close()
        }
        // Clearing through the container must empty both stores, so the summed sizes are zero.
        container.bookingRepository.clearBookings()
        container.recentSearchesRepository.clearHistory()
        assertEquals(0, container.bookingRepository.bookings.first().size + container.recentSearchesRepository.getRecentSearches().first().size)
    }

    @Test
    fun favoriteFlowsFollowWritesAndFilterByType() = runBlocking {
        val repo = container.favoritesRepository
        // Unlimited capacity, so send never suspends the collector while the test is between
        // receives.
        val states = Channel<Boolean>(Channel.UNLIMITED)
        // Collected on IO, so the flow runs alongside the runBlocking thread that drives the test.
        val watcher = launch(Dispatchers.IO) { repo.isFavoriteFlow("F-1").collect { states.send(it) } }
        // The first emission reflects the item being absent.
        withTimeout(5_000) { assertEquals(false, states.receive()) }

        // toggleFavorite returns true when it adds the item.
        assertTrue(repo.toggleFavorite(favorite("F-1", ItemType.FLIGHT, 1)))
        // Earlier false values may still be queued, so values are drained until a true one
        // arrives.
        withTimeout(5_000) { while (!states.receive()) Unit }
        repo.toggleFavorite(favorite("C-1", ItemType.CAR, 2))
        assertEquals(listOf("C-1", "F-1"), repo.getAllFavorites().first().map { it.itemId })
        assertEquals(listOf("C-1"), repo.getFavoritesByType(ItemType.CAR).first().map { it.itemId })

        // Toggling an item already saved removes it and returns false; the loop below drains until
        // a false value arrives.
        assertEquals(false, repo.toggleFavorite(favorite("F-1", ItemType.FLIGHT, 1)))
        withTimeout(5_000) { while (states.receive()) Unit }
        repo.removeFavorite("C-1")
        assertEquals(false, repo.isFavorite("C-1"))
        // Cancelled explicitly, otherwise runBlocking would wait forever on the endless collect.
        watcher.cancel()
    }

    @Test
    fun settingsAndProfileSurviveRestart() = runBlocking {
        // Written through the app container, then read through a new DefaultAppContainer, which
        // must find them in storage.
        container.settingsRepository.updateTheme(ThemeMode.DARK)
        container.settingsRepository.updateCurrency(Currency.GBP)
        container.settingsRepository.updatePromotions(true)
        container.settingsRepository.updatePriceAlerts(false)
        val users = UserRepositoryImpl(SettingsDataStore(context))
        users.registerUser("Ada", "Lovelace", "ada@example.com", "+34600000000")
        users.updateProfile("Ada", "King", "ada@example.com", "+34600000000", "MAD")
        users.addPoints(120)

        // travelRemindersEnabled is never written, yet it is expected true.
        val settings = DefaultAppContainer(context).settingsRepository.settingsFlow.first()
        assertEquals(listOf(ThemeMode.DARK, Currency.GBP, true, false, true),
            listOf(settings.themeMode, settings.currency, settings.promotionsEnabled, settings.priceAlertsEnabled, settings.travelRemindersEnabled))
        val profile = SettingsDataStore(context).userProfileFlow.first()
        // The name joins the first and last names from the latest updateProfile; 620 points after
        // adding 120 means the earlier calls left 500.
        assertEquals(listOf<Any>(true, "Ada King", "ada@example.com", "MAD", 620),
            listOf(profile.isRegistered, profile.name, profile.email, profile.homeAirport, profile.points))
    }
}
