/*
 * Runs the car rental search screen. Form edits build up a CarSearchFormState, and performSearch
 * turns it into a CarSearchRequest that is validated, saved as a recent search and sent to the car
 * repository. The repository's unfiltered results are then narrowed and ordered by the current
 * filter and sort into one CarResultsUiState. Filter and sort changes work from the stored results
 * and never refetch, so they only show cars after a search has succeeded. Favorite car ids come
 * from the favorites repository's flow, and details for one car load on their own into
 * selectedCar.
 */
package com.beltador.presentation.cars

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beltador.domain.model.Car
import com.beltador.domain.model.CarFilter
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.CarSortOption
import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem
import com.beltador.domain.repository.CarRepository
import com.beltador.domain.repository.FavoritesRepository
import com.beltador.domain.repository.RecentSearchesRepository
import com.beltador.domain.usecase.FilterAndSortCarsUseCase
import com.beltador.domain.usecase.ValidateCarSearchUseCase
import com.beltador.domain.usecase.ValidationResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CarViewModel(
    private val carRepository: CarRepository,
    private val favoritesRepository: FavoritesRepository,
    private val recentSearchesRepository: RecentSearchesRepository,
    private val validateCarSearchUseCase: ValidateCarSearchUseCase,
    private val filterAndSortCarsUseCase: FilterAndSortCarsUseCase
) : ViewModel() {

    private val _formState = MutableStateFlow(CarSearchFormState())
    val formState: StateFlow<CarSearchFormState> = _formState.asStateFlow()

    /**
     * Unfiltered results of the latest successful search. Keeping them lets filter and sort
     * changes recompute without a new request, and they set the price bounds.
     */
    private val _rawResults = MutableStateFlow<List<Car>>(emptyList())
    // The search still running; a newer search cancels it so that its results can't land late.
    private var searchJob: Job? = null
    /**
     * Reset to an empty CarFilter on each successful search, so an earlier filter can't hide new
     * results.
     */
    private val _currentFilter = MutableStateFlow(CarFilter())
    val currentFilter: StateFlow<CarFilter> = _currentFilter.asStateFlow()

    private val _currentSort = MutableStateFlow(CarSortOption.RECOMMENDED)
    val currentSort: StateFlow<CarSortOption> = _currentSort.asStateFlow()

    /**
     * Starts Idle. Only the search coroutine sets Loading or Error; applyFilterAndSort sets Empty
     * or Success.
     */
    private val _uiState = MutableStateFlow<CarResultsUiState>(CarResultsUiState.Idle)
    val uiState: StateFlow<CarResultsUiState> = _uiState.asStateFlow()

    private val _lastSearchRequest = MutableStateFlow<CarSearchRequest?>(null)
    val lastSearchRequest: StateFlow<CarSearchRequest?> = _lastSearchRequest.asStateFlow()

    // Reactive favorites flow
    val favoriteIds: StateFlow<Set<String>> = favoritesRepository.getAllFavorites()
        .map { list -> list.filter { it.type == ItemType.CAR }.map { it.itemId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    // Selected car for details
    private val _selectedCar = MutableStateFlow<Car?>(null)
    /**
     * Changes only when getCarById succeeds, so after a failed load it still holds the car shown
     * before.
     */
    val selectedCar: StateFlow<Car?> = _selectedCar.asStateFlow()

    fun updatePickupLocation(location: String) {
        _formState.update { state ->
            val newState = state.copy(pickupLocation = location, errorMessage = null)
            // While sameDropoff is on, each pickup edit is copied to dropoff so the two stay
            // equal. Every edit also clears errorMessage so a stale validation message goes away.
            if (state.sameDropoff) {
                newState.copy(dropoffLocation = location)
            } else {
                newState
            }
        }
    }

    fun updateDropoffLocation(location: String) {
        _formState.update { state ->
            state.copy(dropoffLocation = location, errorMessage = null)
        }
    }

    /**
     * Turning the switch on copies the current pickup into dropoff. Turning it off keeps whatever
     * dropoff holds, which is the mirrored pickup value.
     */
    fun updateSameDropoff(same: Boolean) {
        _formState.update { state ->
            state.copy(
                sameDropoff = same,
                dropoffLocation = if (same) state.pickupLocation else state.dropoffLocation
            )
        }
    }

    fun updateDates(pickupDate: String, returnDate: String) {
        _formState.update { state ->
            state.copy(pickupDate = pickupDate, returnDate = returnDate, errorMessage = null)
        }
    }

    fun updateDriverAge(age: Int) {
        _formState.update { state ->
            state.copy(driverAge = age, errorMessage = null)
        }
    }

    /**
     * Returns false at once if validation fails, with the message put in formState. Returns true
     * as soon as the search is launched, before any results arrive. onSuccess runs later and only
     * if the repository call succeeds.
     */
    fun performSearch(onSuccess: () -> Unit = {}): Boolean {
        val formState = _formState.value
        val request = CarSearchRequest(
            pickupLocation = formState.pickupLocation,
            dropoffLocation = formState.dropoffLocation,
            pickupDate = formState.pickupDate,
            pickupTime = formState.pickupTime,
            returnDate = formState.returnDate,
            returnTime = formState.returnTime,
            driverAge = formState.driverAge
        )

        val validationResult = validateCarSearchUseCase(request)
        if (validationResult is ValidationResult.Invalid) {
            _formState.update { it.copy(errorMessage = validationResult.message) }
            return false
        }

        _formState.update { it.copy(errorMessage = null) }
        _lastSearchRequest.value = request

        // Save to recent searches
        viewModelScope.launch {
            // Runs in its own coroutine apart from searchJob, so a newer search cancelling the old
            // one doesn't undo saving it. rawParams holds the request's cache key.
            recentSearchesRepository.addRecentSearch(
                RecentSearchItem(
                    type = ItemType.CAR,
                    title = request.pickupLocation,
                    subtitle = "${request.pickupDate} - ${request.returnDate} • Age ${request.driverAge}",
                    rawParams = request.toCacheKey()
                )
            )
        }

        // Call repository
        searchJob?.cancel()
        // Sets Loading first, so the screen shows loading until the result or the error replaces
        // it.
        searchJob = viewModelScope.launch {
            _uiState.value = CarResultsUiState.Loading
            val result = carRepository.searchCars(request)
            result.onSuccess { cars ->
                _rawResults.value = cars
                // Sort also goes back to RECOMMENDED, so each new result set starts from the
                // default order.
                _currentFilter.value = CarFilter()
                _currentSort.value = CarSortOption.RECOMMENDED
                applyFilterAndSort()
                // Called after uiState is set, even when that state is Empty.
                onSuccess()
            }.onFailure { e ->
                _uiState.value = CarResultsUiState.Error(e.localizedMessage ?: "Failed to find cars")
            }
        }

        return true
    }

    fun setSortOption(sortOption: CarSortOption) {
        _currentSort.value = sortOption
        applyFilterAndSort()
    }

    fun updateFilter(filter: CarFilter) {
        _currentFilter.value = filter
        applyFilterAndSort()
    }

    fun resetFilters() {
        _currentFilter.value = CarFilter()
        applyFilterAndSort()
    }

    /**
     * Rebuilds uiState from the raw results and the current filter and sort. The two Empty
     * messages tell apart a search that found nothing and filters that exclude everything. Before
     * any search has stored results, every filter or sort change also ends here and replaces Idle
     * with Empty.
     */
    private fun applyFilterAndSort() {
        val raw = _rawResults.value
        if (raw.isEmpty()) {
            _uiState.value = CarResultsUiState.Empty("No rental cars available for this search.")
            return
        }

        val filtered = filterAndSortCarsUseCase(raw, _currentFilter.value, _currentSort.value)
        if (filtered.isEmpty()) {
            _uiState.value = CarResultsUiState.Empty("No cars match your filters. Try adjusting your preferences.")
        } else {
            // Price bounds come from all raw results, not the filtered ones, so the range doesn't
            // shrink as filters narrow. For example, raw prices 35, 80 and 120 with a filter
            // leaving only 80 still give min 35 and max 120.
            val prices = raw.map { it.pricePerDayEur }
            val minPrice = prices.minOrNull() ?: 0.0
            val maxPrice = prices.maxOrNull() ?: 200.0
            _uiState.value = CarResultsUiState.Success(
                cars = filtered,
                totalFound = raw.size,
                minPriceAvailable = minPrice,
                maxPriceAvailable = maxPrice
            )
        }
    }

    /**
     * A failed lookup is ignored, so no error state appears and selectedCar keeps its last value.
     */
    fun loadCarDetails(carId: String) {
        viewModelScope.launch {
            carRepository.getCarById(carId).onSuccess {
                _selectedCar.value = it
            }
        }
    }

    /**
     * The car's id is used for both id and itemId. itemId, for CAR-typed items, is what
     * favoriteIds collects.
     */
    fun toggleFavorite(car: Car) {
        viewModelScope.launch {
            favoritesRepository.toggleFavorite(
                FavoriteItem(
                    id = car.id,
                    itemId = car.id,
                    type = ItemType.CAR,
                    title = car.name,
                    subtitle = "${car.category.displayName} • ${car.rentalCompany}",
                    imageUrl = car.imageUrl,
                    basePriceEur = car.pricePerDayEur
                )
            )
        }
    }

    companion object {
        /**
         * Each create call builds a new CarViewModel with the same injected repositories and use
         * cases, whatever modelClass asks for, and casts it to T.
         */
        fun provideFactory(
            carRepository: CarRepository,
            favoritesRepository: FavoritesRepository,
            recentSearchesRepository: RecentSearchesRepository,
            validateCarSearchUseCase: ValidateCarSearchUseCase,
            filterAndSortCarsUseCase: FilterAndSortCarsUseCase
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return CarViewModel(
                        carRepository,
                        favoritesRepository,
                        recentSearchesRepository,
                        validateCarSearchUseCase,
                        filterAndSortCarsUseCase
                    ) as T
                }
            }
        }
    }
}
