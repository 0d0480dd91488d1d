/*
 * Drives CarViewModel under Robolectric against the app's real container. It covers search,
 * filtering and sorting of the results, form validation, the same-drop-off link, and the empty and
 * failure outcomes. viewModel() builds each instance from the container's repositories and use
 * cases, and the CarRepository can be swapped so a test can feed fixed results. Search results
 * arrive off the test thread, so awaitTrue pumps the paused main looper until the expected state
 * appears. Filter, sort and form updates are asserted straight after the call, with no wait.
 */
package com.beltador.cars

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.domain.model.Car
import com.beltador.domain.model.CarFilter
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.CarSortOption
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.Transmission
import com.beltador.domain.repository.CarRepository
import com.beltador.presentation.cars.CarResultsUiState
import com.beltador.presentation.cars.CarViewModel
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
class CarViewModelTest {
    @get:Rule val reset = ResetAppStateRule()

    /**
     * A getter, so each use fetches the container from the application object at that moment.
     */
    private val container get() = ApplicationProvider.getApplicationContext<BeltaDorApplication>().container

    /**
     * Only the car repository can be replaced, which the last test uses to return fixed Result
     * values.
     */
    private fun viewModel(cars: CarRepository = container.carRepository) = CarViewModel(
        cars, container.favoritesRepository, container.recentSearchesRepository,
        container.validateCarSearchUseCase, container.filterAndSortCarsUseCase
    )

    /** Repository work runs on IO and resumes on the paused main looper. */
    private fun awaitTrue(condition: () -> Boolean) {
        // Polls for at most five seconds; once the deadline passes, check throws
        // IllegalStateException with this message and the test fails.
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            // Idling the main looper runs the posted continuations that update state; without it
            // the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets background work progress between looper drains.
            Thread.sleep(10)
        }
    }

    /**
     * Casts without checking, so calling this while the state is anything other than Success
     * throws ClassCastException.
     */
    private fun success(vm: CarViewModel) = vm.uiState.value as CarResultsUiState.Success

    @Test
    fun filtersNarrowTheListWithinFixedBoundsAndANewSearchResetsThem() {
        val vm = viewModel()
        // True means the form passed validation; the results arrive later.
        assertTrue(vm.performSearch())
        awaitTrue { vm.uiState.value is CarResultsUiState.Success }
        val all = success(vm)
        val prices = all.cars.map { it.pricePerDayEur }
        // With no filter, the shown count equals totalFound, and the default sort leaves prices
        // ascending for this data.
        assertEquals(all.cars.size, all.totalFound)
        assertEquals(prices.sorted(), prices)

        vm.updateFilter(CarFilter(transmission = Transmission.MANUAL, maxPrice = 60.0))
        val manual = success(vm)
        assertTrue(manual.cars.isNotEmpty() && manual.cars.all { it.transmission == Transmission.MANUAL && it.pricePerDayEur <= 60.0 })
        // totalFound and the price bounds stay those of the whole search, not of the filtered
        // subset.
        assertEquals(all.totalFound, manual.totalFound)
        assertEquals(prices.min(), manual.minPriceAvailable, 0.0)
        assertEquals(prices.max(), manual.maxPriceAvailable, 0.0)

        // A ceiling one euro below the cheapest car excludes every car (cheapest 30 gives maxPrice
        // 29), which must give the filter-specific Empty message.
        vm.updateFilter(CarFilter(maxPrice = prices.min() - 1))
        assertEquals(CarResultsUiState.Empty("No cars match your filters. Try adjusting your preferences."), vm.uiState.value)

        // The sort is set while the filter still hides everything; resetFilters then restores the
        // full list ordered alphabetically by category name.
        vm.setSortOption(CarSortOption.VEHICLE_TYPE)
        vm.resetFilters()
        val byType = success(vm).cars.map { it.category.name }
        assertEquals(all.cars.size, byType.size)
        assertEquals(byType.sorted(), byType)

        // A new search starts from the default filter and sort.
        vm.updateFilter(CarFilter(selectedCompanies = setOf(all.cars.first().rentalCompany)))
        // totalFound equal to the shown count below shows that the age limit narrows the search
        // itself, not a client-side filter.
        vm.updateDriverAge(18)
        assertTrue(vm.performSearch())
        // Polled, so the test tolerates the filter reset arriving after performSearch returns.
        awaitTrue { vm.currentFilter.value == CarFilter() }
        assertEquals(CarSortOption.RECOMMENDED, vm.currentSort.value)
        val young = success(vm)
        assertTrue(young.cars.isNotEmpty() && young.cars.all { it.minAgeRequired <= 18 })
        assertEquals(young.totalFound, young.cars.size)

        // The recent-search entry must store this request's toCacheKey string as its rawParams.
        val request = vm.lastSearchRequest.value!!
        // The entry is saved in the background, so the flow's first emission is re-read until it
        // appears; runBlocking is needed because awaitTrue takes a plain lambda.
        awaitTrue {
            runBlocking { container.recentSearchesRepository.getRecentSearches(10).first() }
                .any { it.type == ItemType.CAR && it.rawParams == request.toCacheKey() }
        }
    }

    @Test
    fun invalidFormShowsValidatorMessageAndSameDropoffFollowsPickup() {
        val vm = viewModel()
        // At 17 performSearch returns false and the validator's message lands in formState.
        vm.updateDriverAge(17)
        assertFalse(vm.performSearch())
        assertEquals("Driver must be at least 18 years old", vm.formState.value.errorMessage)
        // Any form edit clears the earlier error at once.
        vm.updateDriverAge(30)
        assertNull(vm.formState.value.errorMessage)
        // A return before pick-up is rejected, and since no search ran, uiState stays Idle.
        vm.updateDates("2026-10-20", "2026-10-15")
        assertFalse(vm.performSearch())
        assertEquals("Return date cannot precede pick-up date", vm.formState.value.errorMessage)
        assertEquals(CarResultsUiState.Idle, vm.uiState.value)

        // With the same-drop-off link on, each pick-up change is copied into drop-off; turning it
        // off stops the copy, and turning it back on copies the current pick-up immediately.
        vm.updatePickupLocation("Lisbon")
        assertEquals("Lisbon", vm.formState.value.dropoffLocation)
        vm.updateSameDropoff(false)
        vm.updateDropoffLocation("Porto")
        vm.updatePickupLocation("Faro")
        assertEquals("Porto", vm.formState.value.dropoffLocation)
        vm.updateSameDropoff(true)
        assertEquals("Faro", vm.formState.value.dropoffLocation)
        vm.updatePickupLocation("Lagos")
        assertEquals("Lagos", vm.formState.value.dropoffLocation)
    }

    @Test
    fun searchWithNoCarsIsEmptyAndAFailureIsAnErrorWithoutNavigating() {
        // Every search returns the given Result, so the view model's outcome depends only on it.
        fun repo(result: Result<List<Car>>) = object : CarRepository {
            override suspend fun searchCars(request: CarSearchRequest) = result
            override suspend fun getCarById(id: String) = Result.success<Car?>(null)
            override suspend fun getFeaturedCars() = emptyList<Car>()
        }
        // Shared across both view models: the empty search must navigate once, and the failing one
        // must not add to the count.
        var navigated = 0
        val empty = viewModel(repo(Result.success(emptyList())))
        empty.performSearch { navigated++ }
        awaitTrue { empty.uiState.value is CarResultsUiState.Empty }
        // An empty repository result gives a different message from the one shown when filters
        // hide everything.
        assertEquals(CarResultsUiState.Empty("No rental cars available for this search."), empty.uiState.value)
        assertEquals(1, navigated)

        val failing = viewModel(repo(Result.failure(IllegalStateException("Service down"))))
        failing.performSearch { navigated++ }
        awaitTrue { failing.uiState.value is CarResultsUiState.Error }
        assertEquals(CarResultsUiState.Error("Service down"), failing.uiState.value)
        assertEquals(1, navigated)
    }
}
