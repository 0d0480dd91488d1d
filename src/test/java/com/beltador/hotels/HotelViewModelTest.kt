/*
 * Tests HotelViewModel directly, using the container's collaborators or a repository that always
 * fails. performSearch returns whether validation passed and a search began, and its result
 * arrives later, so await polls uiState while idling the main looper. Filter, sort and reset
 * recompute synchronously from the held results. The tests check that resultsCount and the global
 * price bounds stay those of the unfiltered search.
 */
package com.beltador.hotels

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.domain.model.Hotel
import com.beltador.domain.model.HotelFilter
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.model.HotelSortOption
import com.beltador.domain.repository.HotelRepository
import com.beltador.presentation.hotels.HotelResultsUiState
import com.beltador.presentation.hotels.HotelViewModel
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HotelViewModelTest {
    @get:Rule val reset = ResetAppStateRule()

    /**
     * A getter, so the application is looked up on each access.
     */
    private val container get() = ApplicationProvider.getApplicationContext<BeltaDorApplication>().container

    private fun viewModel(hotels: HotelRepository = container.hotelRepository) = HotelViewModel(
        hotels, container.favoritesRepository, container.recentSearchesRepository,
        container.validateHotelSearchUseCase, container.filterAndSortHotelsUseCase
    )

    /** Repository work runs on IO and resumes on the paused main looper. */
    private fun HotelViewModel.await(accept: (HotelResultsUiState) -> Boolean): HotelResultsUiState {
        // A five-second wall-clock deadline; once it passes, check throws IllegalStateException
        // naming the last state seen.
        val deadline = System.currentTimeMillis() + 5_000
        // The condition is tested before any idling, so a state that is already reached returns
        // without waiting.
        while (!accept(uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "state not reached: ${uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return uiState.value
    }

    @Test
    fun filterLeavingNoneIsEmptyBoundsStayFixedAndNewSearchResets() {
        val vm = viewModel()
        assertTrue(vm.performSearch())
        val all = vm.await { it is HotelResultsUiState.Success } as HotelResultsUiState.Success
        val prices = all.hotels.map { it.pricePerNightEur }
        assertEquals(all.hotels.size, all.resultsCount)
        // Zero tolerance: the global bounds must equal exactly the cheapest and dearest listed
        // prices.
        assertEquals(prices.min(), all.globalMinPrice, 0.0)
        assertEquals(prices.max(), all.globalMaxPrice, 0.0)

        // A price cap below the cheapest hotel leaves nothing: the filter message, not "no hotels".
        vm.updateFilter(HotelFilter(maxPrice = all.globalMinPrice - 1))
        assertEquals(
            HotelResultsUiState.Empty("No hotels match your filter criteria. Try adjusting your filters."),
            vm.uiState.value
        )

        // A partial filter keeps the unfiltered count and price bounds.
        val mid = prices.sorted()[prices.size / 2]
        vm.updateFilter(HotelFilter(maxPrice = mid))
        vm.setSortOption(HotelSortOption.CHEAPEST)
        val some = vm.uiState.value as HotelResultsUiState.Success
        assertTrue(some.hotels.all { it.pricePerNightEur <= mid } && some.hotels.size < all.hotels.size)
        assertEquals(some.hotels.sortedBy { it.pricePerNightEur }, some.hotels)
        // resultsCount stays the unfiltered total, not the number of hotels shown.
        assertEquals(all.resultsCount, some.resultsCount)
        assertEquals(all.globalMaxPrice, some.globalMaxPrice, 0.0)

        vm.resetFilters()
        assertEquals(all.hotels.size, (vm.uiState.value as HotelResultsUiState.Success).hotels.size)

        // A new search starts from the default filter and sort.
        vm.updateFilter(HotelFilter(minRating = 4.5))
        vm.updateDestination("Lisbon, Portugal")
        assertTrue(vm.performSearch())
        // Waits until the first hotel's city differs from the previous first one, which shows the
        // new results have replaced the old list.
        vm.await { it is HotelResultsUiState.Success && it.hotels.first().city != all.hotels.first().city }
        assertEquals(HotelFilter(), vm.currentFilter.value)
        assertEquals(HotelSortOption.RECOMMENDED, vm.currentSort.value)
    }

    @Test
    fun noResultsInvalidDatesAndFailedSearch() {
        val vm = viewModel()
        // Sorting before any search reports the no-hotels message.
        vm.setSortOption(HotelSortOption.HIGHEST_RATED)
        assertEquals(HotelResultsUiState.Empty("No hotels found in this destination."), vm.uiState.value)

        // Check-out before check-in: the validator's message, no request, no recent search.
        vm.updateDates("2026-10-20", "2026-10-15")
        // false means validation failed and no search was started.
        assertFalse(vm.performSearch())
        assertEquals("Check-out date must be after check-in date", vm.formState.value.validationErrorMessage)
        assertNull(vm.lastSearchRequest.value)
        // Idles the looper so that any pending recent-search write would already have run before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(runBlocking { container.recentSearchesRepository.getRecentSearches(10).first() }.isEmpty())
        vm.updateDates("2026-10-15", "2026-10-20")
        // Valid dates clear the earlier validation message at once, without a search.
        assertNull(vm.formState.value.validationErrorMessage)

        // A failing repository gives Error and never runs onSuccess.
        val failing = object : HotelRepository {
            override suspend fun searchHotels(request: HotelSearchRequest): Result<List<Hotel>> =
                Result.failure(IllegalStateException("Hotel service down"))
            override suspend fun getHotelById(id: String): Result<Hotel?> = Result.success(null)
            override suspend fun getFeaturedHotels(): List<Hotel> = emptyList()
        }
        val broken = viewModel(failing)
        var navigated = false
        // True because the default form passes validation; the failure comes only from the
        // repository.
        assertTrue(broken.performSearch { navigated = true })
        // The Error state carries the exception's message text.
        assertEquals(HotelResultsUiState.Error("Hotel service down"), broken.await { it is HotelResultsUiState.Error })
        assertFalse(navigated)
    }
}
