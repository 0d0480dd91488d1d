/*
 * Holds the hotel search form, runs validated searches and turns their results into the screen
 * state shown to the user. The update functions edit the form, and performSearch reads that form,
 * stores the request, saves a recent search and launches the repository search. A successful
 * search stores the raw list, resets the filter and sort, and calls applyFilterAndSort. The sort
 * and filter setters call the same function on the stored list without searching again. Favourite
 * ids and hotel details are loaded through their own repository calls.
 */
package com.beltador.presentation.hotels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.Hotel
import com.beltador.domain.model.HotelFilter
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.model.HotelSortOption
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem
import com.beltador.domain.repository.FavoritesRepository
import com.beltador.domain.repository.HotelRepository
import com.beltador.domain.repository.RecentSearchesRepository
import com.beltador.domain.usecase.FilterAndSortHotelsUseCase
import com.beltador.domain.usecase.ValidateHotelSearchUseCase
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

/**
 * ViewModel for hotel search, loading results, filtering, sorting, and managing details.
 */
class HotelViewModel(
    private val hotelRepository: HotelRepository,
    private val favoritesRepository: FavoritesRepository,
    private val recentSearchesRepository: RecentSearchesRepository,
    private val validateHotelSearchUseCase: ValidateHotelSearchUseCase,
    private val filterAndSortHotelsUseCase: FilterAndSortHotelsUseCase
) : ViewModel() {

    // Form state (Input)
    private val _formState = MutableStateFlow(HotelSearchFormState())
    val formState: StateFlow<HotelSearchFormState> = _formState.asStateFlow()

    // Raw results of the last search
    private val _rawResults = MutableStateFlow<List<Hotel>>(emptyList())
    // The search still running; a newer search cancels it so that its results can't land late.
    private var searchJob: Job? = null
    
    // Current active filter configuration
    private val _currentFilter = MutableStateFlow(HotelFilter())
    val currentFilter: StateFlow<HotelFilter> = _currentFilter.asStateFlow()

    // Current active sort preference
    private val _currentSort = MutableStateFlow(HotelSortOption.RECOMMENDED)
    val currentSort: StateFlow<HotelSortOption> = _currentSort.asStateFlow()

    // UI State for results
    private val _uiState = MutableStateFlow<HotelResultsUiState>(HotelResultsUiState.Idle)
    val uiState: StateFlow<HotelResultsUiState> = _uiState.asStateFlow()

    // Last executed search request
    private val _lastSearchRequest = MutableStateFlow<HotelSearchRequest?>(null)
    val lastSearchRequest: StateFlow<HotelSearchRequest?> = _lastSearchRequest.asStateFlow()

    /**
     * Keeps only HOTEL favourites and exposes their itemIds as a set. Upstream collection stays
     * alive for 5 seconds after the last subscriber leaves, so a quick configuration change does
     * not restart it. The value is an empty set until the first emission.
     */
    val favoriteIds: StateFlow<Set<String>> = favoritesRepository.getAllFavorites()
        .map { list -> list.filter { it.type == ItemType.HOTEL }.map { it.itemId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    // Selected hotel, set by loadHotelDetails
    private val _selectedHotel = MutableStateFlow<Hotel?>(null)
    val selectedHotel: StateFlow<Hotel?> = _selectedHotel.asStateFlow()

    fun updateDestination(dest: String) {
        // Each form edit clears the validation message, so an old error disappears as soon as the
        // user changes the input.
        _formState.update { it.copy(destination = dest, validationErrorMessage = null) }
    }

    fun updateDates(checkIn: String, checkOut: String) {
        _formState.update { it.copy(checkInDate = checkIn, checkOutDate = checkOut, validationErrorMessage = null) }
    }

    fun updateGuestsAndRooms(guests: Int, rooms: Int) {
        _formState.update { it.copy(guests = guests, rooms = rooms, validationErrorMessage = null) }
    }

    /**
     * Returns false only when validation fails. True means the search was launched, not that it
     * succeeded. onSuccess runs later, only on success, and only after uiState has been updated.
     */
    fun performSearch(onSuccess: () -> Unit = {}): Boolean {
        val form = _formState.value
        val request = HotelSearchRequest(
            destination = form.destination,
            checkInDate = form.checkInDate,
            checkOutDate = form.checkOutDate,
            guests = form.guests,
            rooms = form.rooms
        )

        val validation = validateHotelSearchUseCase(request)
        when (validation) {
            is ValidationResult.Invalid -> {
                // On an invalid form no request is stored, no recent search is saved and no search
                // is started, so the previous uiState stays on screen.
                _formState.update { it.copy(validationErrorMessage = validation.message) }
                return false
            }
            ValidationResult.Valid -> {
                _formState.update { it.copy(validationErrorMessage = null) }
            }
        }

        // Set before the search finishes, so it holds this request even if the search later fails.
        _lastSearchRequest.value = request

        // Save the search to recent searches
        viewModelScope.launch {
            // Saved in its own coroutine, so it does not depend on the search result and is not
            // cancelled along with searchJob. For example, 2 guests gives a subtitle ending in "•
            // 2 Guests".
            val item = RecentSearchItem(
                type = ItemType.HOTEL,
                title = request.destination,
                subtitle = "${request.checkInDate} - ${request.checkOutDate} • ${request.guests} Guests",
                rawParams = request.toCacheKey()
            )
            recentSearchesRepository.addRecentSearch(item)
        }

        // Perform search in background
        searchJob?.cancel()
        // The previous job is cancelled on the line above before this replacement is launched.
        searchJob = viewModelScope.launch {
            _uiState.value = HotelResultsUiState.Loading
            val result = hotelRepository.searchHotels(request)
            // The raw list, filter and sort are reset before the state is derived, so new results
            // are never shown through the previous search's filter. An empty result still counts
            // as success and ends in the Empty state. A failure with no localized message falls
            // back to the fixed text.
            result.onSuccess { hotels ->
                _rawResults.value = hotels
                // Reset filter and sort for the new results
                _currentFilter.value = HotelFilter()
                _currentSort.value = HotelSortOption.RECOMMENDED
                applyFilterAndSort()
                onSuccess()
            }.onFailure { throwable ->
                _uiState.value = HotelResultsUiState.Error(throwable.localizedMessage ?: "Failed to find hotels")
            }
        }
        return true
    }

    /**
     * Re-sorts the stored results without a new repository call.
     */
    fun setSortOption(sortOption: HotelSortOption) {
        _currentSort.value = sortOption
        applyFilterAndSort()
    }

    fun updateFilter(filter: HotelFilter) {
        _currentFilter.value = filter
        applyFilterAndSort()
    }

    /**
     * Clears only the filter and keeps the current sort.
     */
    fun resetFilters() {
        _currentFilter.value = HotelFilter()
        applyFilterAndSort()
    }

    /**
     * Tells two empty cases apart. An empty raw list means the search found nothing. An empty
     * derived list means the filter excluded every hotel. Before any search, the raw list is
     * empty, so calling this gives the first Empty message.
     */
    private fun applyFilterAndSort() {
        val raw = _rawResults.value
        if (raw.isEmpty()) {
            _uiState.value = HotelResultsUiState.Empty("No hotels found in this destination.")
            return
        }

        val filteredAndSorted = filterAndSortHotelsUseCase(raw, _currentFilter.value, _currentSort.value)
        
        if (filteredAndSorted.isEmpty()) {
            _uiState.value = HotelResultsUiState.Empty("No hotels match your filter criteria. Try adjusting your filters.")
        } else {
            // Price bounds of the unfiltered results
            val globalMin = raw.minOfOrNull { it.pricePerNightEur } ?: 0.0
            val globalMax = raw.maxOfOrNull { it.pricePerNightEur } ?: 1000.0
            
            _uiState.value = HotelResultsUiState.Success(
                hotels = filteredAndSorted,
                resultsCount = raw.size,
                globalMinPrice = globalMin,
                globalMaxPrice = globalMax
            )
        }
    }

    fun loadHotelDetails(hotelId: String) {
        viewModelScope.launch {
            // On failure nothing is written, so selectedHotel keeps whatever hotel it held before.
            hotelRepository.getHotelById(hotelId).onSuccess { hotel ->
                _selectedHotel.value = hotel
            }
        }
    }

    fun toggleFavorite(hotel: Hotel) {
        viewModelScope.launch {
            // The hotel id serves as both id and itemId.
            val item = FavoriteItem(
                id = hotel.id,
                itemId = hotel.id,
                type = ItemType.HOTEL,
                title = hotel.name,
                subtitle = "${hotel.city} • ★ ${hotel.rating}",
                imageUrl = hotel.imageUrl,
                basePriceEur = hotel.pricePerNightEur
            )
            // The repository decides whether to add or remove the item. favoriteIds then reflects
            // the change through the repository flow.
            favoritesRepository.toggleFavorite(item)
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds a HotelViewModel from the given
         * dependencies. The cast to T is unchecked, so it works only when a HotelViewModel is
         * requested.
         */
        fun provideFactory(
            hotelRepository: HotelRepository,
            favoritesRepository: FavoritesRepository,
            recentSearchesRepository: RecentSearchesRepository,
            validateHotelSearchUseCase: ValidateHotelSearchUseCase,
            filterAndSortHotelsUseCase: FilterAndSortHotelsUseCase
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return HotelViewModel(
                        hotelRepository,
                        favoritesRepository,
                        recentSearchesRepository,
                        validateHotelSearchUseCase,
                        filterAndSortHotelsUseCase
                    ) as T
                }
            }
        }
    }
}
