/*
 * Exposes saved favorites filtered by a selectable tab and sends removals to the repository. The
 * selected tab is held in a private MutableStateFlow, and favorites combines it with the
 * repository flow, so a change to either one re-runs the filter. The UI calls selectTab and
 * removeFavorite, and provideFactory builds the view model around its repository.
 */
package com.beltador.presentation.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.ItemType
import com.beltador.domain.repository.FavoritesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FavoritesViewModel(
    private val favoritesRepository: FavoritesRepository
) : ViewModel() {

    private val _selectedTab = MutableStateFlow(FavoriteTab.ALL)
    val selectedTab: StateFlow<FavoriteTab> = _selectedTab.asStateFlow()

    /**
     * The list starts empty and keeps collecting for 5 seconds after the last subscriber leaves.
     */
    val favorites: StateFlow<List<FavoriteItem>> = favoritesRepository.getAllFavorites()
        .combine(_selectedTab) { items, tab ->
            when (tab) {
                // ALL returns the list unchanged, and the other tabs keep only items of the
                // matching type; for example, HOTELS applied to [flight, hotel] gives [hotel].
                FavoriteTab.ALL -> items
                FavoriteTab.FLIGHTS -> items.filter { it.type == ItemType.FLIGHT }
                FavoriteTab.HOTELS -> items.filter { it.type == ItemType.HOTEL }
                FavoriteTab.CARS -> items.filter { it.type == ItemType.CAR }
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun selectTab(tab: FavoriteTab) {
        _selectedTab.value = tab
    }

    fun removeFavorite(itemId: String) {
        // No local list is edited here, so favorites changes only when the repository flow emits
        // again.
        viewModelScope.launch {
            favoritesRepository.removeFavorite(itemId)
        }
    }

    companion object {
        fun provideFactory(favoritesRepository: FavoritesRepository): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * The cast is unchecked because a FavoritesViewModel is returned whatever
                 * modelClass is requested.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return FavoritesViewModel(favoritesRepository) as T
                }
            }
        }
    }
}
