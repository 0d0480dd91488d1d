/*
 * Holds the state of a flight search screen: the editable search form, the raw results of the
 * latest search, the user's chosen filter and sort, and the screen state derived from them. Form
 * edits go into _formState. performSearch builds a request from the form, validates it, records it
 * as a recent search and launches the repository search. Its results land in _rawResults, and
 * applyFilterAndSort then turns the raw list, filter and sort into uiState. Later filter or sort
 * changes rerun applyFilterAndSort on the stored list without searching again.
 */
package com.beltador.presentation.flights

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.Flight
import com.beltador.domain.model.FlightFilter
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.FlightSortOption
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem
import com.beltador.domain.repository.FavoritesRepository
import com.beltador.domain.repository.FlightRepository
import com.beltador.domain.repository.RecentSearchesRepository
import com.beltador.domain.usecase.FilterAndSortFlightsUseCase
import com.beltador.domain.usecase.ValidateFlightSearchUseCase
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

class FlightViewModel(
    private val flightRepository: FlightRepository,
    private val favoritesRepository: FavoritesRepository,
    private val recentSearchesRepository: RecentSearchesRepository,
    private val validateFlightSearchUseCase: ValidateFlightSearchUseCase,
    private val filterAndSortFlightsUseCase: FilterAndSortFlightsUseCase
) : ViewModel() {

    /**
     * The form as the user typed it; each update method swaps in a modified copy, so collectors of
     * formState see every edit.
     */
    private val _formState = MutableStateFlow(FlightSearchFormState())
    val formState: StateFlow<FlightSearchFormState> = _formState.asStateFlow()

    /**
     * Unfiltered results of the last successful search; applyFilterAndSort reads it, and filter or
     * sort changes never modify it.
     */
    private val _rawResults = MutableStateFlow<List<Flight>>(emptyList())
    // The search still running; a newer search cancels it so that its results can't land late.
    private var searchJob: Job? = null

    private val _currentFilter = MutableStateFlow(FlightFilter())
    val currentFilter: StateFlow<FlightFilter> = _currentFilter.asStateFlow()

    private val _currentSort = MutableStateFlow(FlightSortOption.RECOMMENDED)
    val currentSort: StateFlow<FlightSortOption> = _currentSort.asStateFlow()

    /**
     * Starts as Idle and leaves it only once a search launches, after which it is Loading, Error
     * or whatever applyFilterAndSort derives.
     */
    private val _uiState = MutableStateFlow<FlightResultsUiState>(FlightResultsUiState.Idle)
    val uiState: StateFlow<FlightResultsUiState> = _uiState.asStateFlow()

    /**
     * Set in performSearch after validation passes but before the repository answers, so it may
     * describe a search that is still loading or that failed.
     */
    private val _lastSearchRequest = MutableStateFlow<FlightSearchRequest?>(null)
    val lastSearchRequest: StateFlow<FlightSearchRequest?> = _lastSearchRequest.asStateFlow()

    // Favorite IDs for flights
    val favoriteIds: StateFlow<Set<String>> = favoritesRepository.getAllFavorites()
        .map { list -> list.filter { it.type == ItemType.FLIGHT }.map { it.itemId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    // Selected flight for details
    private val _selectedFlight = MutableStateFlow<Flight?>(null)
    /**
     * Stays null until loadFlightDetails succeeds; a failed lookup leaves any previously selected
     * flight in place.
     */
    val selectedFlight: StateFlow<Flight?> = _selectedFlight.asStateFlow()

    fun updateOrigin(origin: String) {
        _formState.update { it.copy(origin = origin) }
    }

    fun updateDestination(dest: String) {
        _formState.update { it.copy(destination = dest) }
    }

    /**
     * Both fields are read and written inside one update, so the swap applies to a single
     * consistent snapshot of the form.
     */
    fun swapLocations() {
        _formState.update { it.copy(origin = it.destination, destination = it.origin) }
    }

    fun updateDepartureDate(date: String) {
        _formState.update { it.copy(departureDate = date) }
    }

    /**
     * A null clears the date; performSearch drops the return date anyway when isRoundTrip is
     * false.
     */
    fun updateReturnDate(date: String?) {
        _formState.update { it.copy(returnDate = date) }
    }

    fun updatePassengers(adults: Int, children: Int, infants: Int) {
        _formState.update { it.copy(adults = adults, children = children, infants = infants) }
    }

    fun updateCabinClass(cabinClass: CabinClass) {
        _formState.update { it.copy(cabinClass = cabinClass) }
    }

    /**
     * Unlike the other setters, this one also clears any validation message currently shown.
     */
    fun updateRoundTrip(isRoundTrip: Boolean) {
        _formState.update { it.copy(isRoundTrip = isRoundTrip, errorMessage = null) }
    }

    /**
     * Returns false synchronously when validation fails and true as soon as the search is
     * launched; onSuccess runs later, only after results arrive and uiState is set, and not on
     * failure or cancellation.
     */
    fun performSearch(onSuccess: () -> Unit = {}): Boolean {
        val current = _formState.value
        // For a one-way form the return date is discarded: isRoundTrip false with returnDate set
        // still yields a request whose returnDate is null.
        val searchRequest = FlightSearchRequest(
            origin = current.origin,
            destination = current.destination,
            departureDate = current.departureDate,
            returnDate = if (current.isRoundTrip) current.returnDate else null,
            adults = current.adults,
            children = current.children,
            infants = current.infants,
            cabinClass = current.cabinClass,
            isRoundTrip = current.isRoundTrip
        )

        val validationResult = validateFlightSearchUseCase(searchRequest)
        when (validationResult) {
            is ValidationResult.Invalid -> {
                // On invalid input only the message is stored; previous results, uiState and
                // lastSearchRequest stay untouched.
                _formState.update { it.copy(errorMessage = validationResult.message) }
                return false
            }
            ValidationResult.Valid -> {
                _formState.update { it.copy(errorMessage = null) }
            }
        }
        _lastSearchRequest.value = searchRequest

        // Save to recent searches in background
        viewModelScope.launch {
            // Launched separately from searchJob, so cancelling the search does not cancel this
            // save, and a search that fails is still recorded.
            val description = if (searchRequest.isRoundTrip) "Round-trip" else "One-way"
            recentSearchesRepository.addRecentSearch(
                RecentSearchItem(
                    type = ItemType.FLIGHT,
                    title = "${searchRequest.origin} → ${searchRequest.destination}",
                    subtitle = "$description • ${searchRequest.departureDate} • ${searchRequest.cabinClass.displayName}",
                    rawParams = searchRequest.toCacheKey()
                )
            )
        }

        // Cancelled before being replaced so that an older search can't overwrite _rawResults or
        // call its onSuccess after a newer one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _uiState.value = FlightResultsUiState.Loading
            val result = flightRepository.searchFlights(searchRequest)
            result.onSuccess { flights ->
                _rawResults.value = flights
                // Reset filters & sort on new search
                _currentFilter.value = FlightFilter()
                _currentSort.value = FlightSortOption.RECOMMENDED
                // Runs only after the raw list, filter and sort are all updated, so the derived
                // state reflects the new list with default settings.
                applyFilterAndSort()
                // Invoked after uiState is set, including when it becomes Empty.
                onSuccess()
            }.onFailure { error ->
                _uiState.value = FlightResultsUiState.Error(error.localizedMessage ?: "Failed to find flights")
            }
        }
        return true
    }

    /**
     * Filter and sort changes re-derive uiState from the stored list with no new search; before
     * any search has succeeded the list is empty, so these calls set Empty rather than leaving
     * Idle.
     */
    fun setSortOption(sortOption: FlightSortOption) {
        _currentSort.value = sortOption
        applyFilterAndSort()
    }

    fun updateFilter(filter: FlightFilter) {
        _currentFilter.value = filter
        applyFilterAndSort()
    }

    fun resetFilters() {
        _currentFilter.value = FlightFilter()
        applyFilterAndSort()
    }

    /**
     * Tells two empty cases apart: an empty raw list means the search returned nothing, while an
     * empty filtered list means the filter excluded everything.
     */
    private fun applyFilterAndSort() {
        val rawList = _rawResults.value
        if (rawList.isEmpty()) {
            _uiState.value = FlightResultsUiState.Empty("No flights available for this route.")
            return
        }

        val filtered = filterAndSortFlightsUseCase(rawList, _currentFilter.value, _currentSort.value)
        if (filtered.isEmpty()) {
            _uiState.value = FlightResultsUiState.Empty("No flights match your filter criteria. Try adjusting your filters.")
        } else {
            // Airline choices and price bounds come from the raw list, not the filtered one, so
            // they don't shrink as filters narrow; prices 120, 80 and 300 give bounds 80 and 300
            // even if the filter hides the 80 fare.
            val availableAirlines = rawList.map { it.airline }.distinct().sorted()
            val minPrice = rawList.minOfOrNull { it.basePriceEur } ?: 0.0
            // The list is non-empty at this point, so the 0.0 and 1000.0 fallbacks are not used
            // here.
            val maxPrice = rawList.maxOfOrNull { it.basePriceEur } ?: 1000.0

            // totalFound counts the raw list: 12 raw flights with 3 passing the filter gives
            // flights of size 3 and totalFound 12.
            _uiState.value = FlightResultsUiState.Success(
                flights = filtered,
                totalFound = rawList.size,
                availableAirlines = availableAirlines,
                minPriceAvailable = minPrice,
                maxPriceAvailable = maxPrice
            )
        }
    }

    /**
     * Not tracked like searchJob, so overlapping calls can race and whichever finishes last sets
     * selectedFlight; a failure leaves it unchanged.
     */
    fun loadFlightDetails(flightId: String) {
        viewModelScope.launch {
            val result = flightRepository.getFlightById(flightId)
            result.onSuccess { flight ->
                _selectedFlight.value = flight
            }
        }
    }

    /**
     * The flight ID is used as both id and itemId; favoriteIds matches on itemId, so the flight
     * enters or leaves that set once the repository's flow emits.
     */
    fun toggleFavorite(flight: Flight) {
        viewModelScope.launch {
            favoritesRepository.toggleFavorite(
                FavoriteItem(
                    id = flight.id,
                    itemId = flight.id,
                    type = ItemType.FLIGHT,
                    title = "${flight.airline} (${flight.flightNumber})",
                    subtitle = "${flight.originCode} → ${flight.destinationCode} • ${flight.stopsLabel}",
                    basePriceEur = flight.basePriceEur
                )
            )
        }
    }

    companion object {
        fun provideFactory(
            flightRepository: FlightRepository,
            favoritesRepository: FavoritesRepository,
            recentSearchesRepository: RecentSearchesRepository,
            validateFlightSearchUseCase: ValidateFlightSearchUseCase,
            filterAndSortFlightsUseCase: FilterAndSortFlightsUseCase
        ): ViewModelProvider.Factory {
            // Ignores modelClass and always returns a new FlightViewModel built from the captured
            // dependencies.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return FlightViewModel(
                        flightRepository,
                        favoritesRepository,
                        recentSearchesRepository,
                        validateFlightSearchUseCase,
                        filterAndSortFlightsUseCase
                    ) as T
                }
            }
        }
    }
}
