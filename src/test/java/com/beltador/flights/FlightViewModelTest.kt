/*
 * Checks FlightViewModel against the app's real container and against a stub repository whose
 * search always fails. Each test builds a view model through viewModel(), starts a search, and
 * polls uiState with awaitState, because the search result arrives asynchronously. Filter, sort
 * and reset calls are checked right after they return, since they recompute from the results the
 * view model already holds.
 */
package com.beltador.flights

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.domain.model.Flight
import com.beltador.domain.model.FlightFilter
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.FlightSortOption
import com.beltador.domain.repository.FlightRepository
import com.beltador.presentation.flights.FlightResultsUiState
import com.beltador.presentation.flights.FlightViewModel
import com.beltador.testing.ResetAppStateRule
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class FlightViewModelTest {
    @get:Rule val reset = ResetAppStateRule()

    /**
     * JUnit makes a new test instance per test, so each test reads the container afresh; every
     * view model built here shares its favorites, recent-searches and use-case objects.
     */
    private val container =
        (ApplicationProvider.getApplicationContext<Context>() as BeltaDorApplication).container

    /**
     * Only the flight repository can be swapped. The default is the container's own, which
     * supplies the results the first test filters.
     */
    private fun viewModel(repository: FlightRepository = container.flightRepository) = FlightViewModel(
        repository, container.favoritesRepository, container.recentSearchesRepository,
        container.validateFlightSearchUseCase, container.filterAndSortFlightsUseCase
    )

    /** The view model resumes on the main looper after the repository's IO work. */
    private fun FlightViewModel.awaitState(accept: (FlightResultsUiState) -> Boolean): FlightResultsUiState {
        // Gives up after 300 rounds of a 10 ms sleep, about three seconds plus idling time. Each
        // round first drains pending main-looper tasks, so a result posted from the background is
        // applied before the check.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (accept(uiState.value)) return uiState.value
            Thread.sleep(10)
        }
        // fail throws, so error only satisfies the non-Unit return type and never runs.
        fail("state stayed ${uiState.value}")
        error("unreachable")
    }

    @Test
    fun filterLeavingNoneIsEmptyResetAndNewSearchRestoreAll() {
        val vm = viewModel()
        vm.performSearch()
        // all holds the unfiltered results; its totals, bounds and flights are the reference for
        // every later check.
        val all = vm.awaitState { it is FlightResultsUiState.Success } as FlightResultsUiState.Success

        vm.setSortOption(FlightSortOption.CHEAPEST)
        // A cap one below the lowest price removes every flight: a cheapest fare of 80 gives a cap
        // of 79. The sort is set first to show that the filter's empty message wins whatever the
        // sort.
        vm.updateFilter(FlightFilter(maxPrice = all.minPriceAvailable - 1))
        assertEquals(
            FlightResultsUiState.Empty("No flights match your filter criteria. Try adjusting your filters."),
            vm.uiState.value
        )

        vm.resetFilters()
        // No await here: reset works on the held results, so the state is already Success when the
        // call returns.
        val restored = vm.uiState.value as FlightResultsUiState.Success
        assertEquals(all.totalFound, restored.flights.size)
        // Reset clears the filter only; the chosen sort stays.
        assertEquals(all.flights.map { it.basePriceEur }.sorted(), restored.flights.map { it.basePriceEur })

        // A narrowing filter keeps the bounds and airlines of the whole result list.
        vm.updateFilter(FlightFilter(maxStops = 0))
        val direct = vm.uiState.value as FlightResultsUiState.Success
        // Only the flights list may differ from all; comparing against all.copy checks that every
        // other field, such as totals and price bounds, is unchanged.
        assertEquals(all.copy(flights = direct.flights), direct)

        // A new search starts again from no filter and the default sort.
        vm.performSearch()
        // The size check waits for the new search's full list and does not accept the filtered
        // Success still left from the previous step.
        val again = vm.awaitState { it is FlightResultsUiState.Success && it.flights.size == all.totalFound }
        assertEquals(all, again)
        assertEquals(FlightFilter(), vm.currentFilter.value)
        assertEquals(FlightSortOption.RECOMMENDED, vm.currentSort.value)
    }

    @Test
    fun failedSearchShowsErrorAndDoesNotNavigate() {
        // A stub whose search always fails with an IOException; the other two members return empty
        // values that this test never reads.
        val failing = object : FlightRepository {
            override suspend fun searchFlights(request: FlightSearchRequest): Result<List<Flight>> =
                Result.failure(IOException("Network unreachable"))
            override suspend fun getFlightById(id: String): Result<Flight?> = Result.success(null)
            override suspend fun getFeaturedFlights(): List<Flight> = emptyList()
        }
        val vm = viewModel(failing)
        var navigated = false
        // The lambda is the navigation callback; the flag records whether it ran.
        vm.performSearch { navigated = true }
        // The Error state carries the exception's message text unchanged.
        assertEquals(FlightResultsUiState.Error("Network unreachable"), vm.awaitState { it is FlightResultsUiState.Error })
        assertFalse(navigated)
    }
}
