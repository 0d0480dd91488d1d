/*
 * Exposes the user profile, bookings and recent searches to the UI as StateFlows and forwards user
 * actions to the three repositories. Each action launches a coroutine on viewModelScope and
 * returns at once, without reporting a result. Each flow begins from a default value and stays
 * collected until 5 seconds after its last subscriber leaves. Instances come from provideFactory,
 * which supplies the same three repositories.
 */
package com.beltador.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beltador.domain.model.BookingItem
import com.beltador.domain.model.RecentSearchItem
import com.beltador.domain.model.UserProfile
import com.beltador.domain.repository.BookingRepository
import com.beltador.domain.repository.RecentSearchesRepository
import com.beltador.domain.repository.UserRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val userRepository: UserRepository,
    private val bookingRepository: BookingRepository,
    private val recentSearchesRepository: RecentSearchesRepository
) : ViewModel() {

    /**
     * Collectors see an empty UserProfile() until the repository first emits. The 5-second grace
     * period keeps the upstream running through a short gap in subscribers, such as a screen
     * rotation.
     */
    val userProfile: StateFlow<UserProfile> = userRepository.userProfileFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserProfile())

    val bookings: StateFlow<List<BookingItem>> = bookingRepository.bookings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val recentSearches: StateFlow<List<RecentSearchItem>> = recentSearchesRepository.getRecentSearches(10)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * onRegistered runs only after registerUser returns. If registerUser throws, the callback is
     * skipped.
     */
    fun registerUser(firstName: String, lastName: String, email: String, phone: String, onRegistered: (() -> Unit)? = null) {
        viewModelScope.launch {
            userRepository.registerUser(firstName, lastName, email, phone)
            onRegistered?.invoke()
        }
    }

    fun updateProfile(firstName: String, lastName: String, email: String, phone: String, homeAirport: String) {
        viewModelScope.launch {
            userRepository.updateProfile(firstName, lastName, email, phone, homeAirport)
        }
    }

    /**
     * The two steps run in sequence. Points are added only if createBooking completes without
     * throwing. By default each booking earns 100 points.
     */
    fun recordBooking(booking: BookingItem, bonusPoints: Int = 100) {
        viewModelScope.launch {
            bookingRepository.createBooking(booking)
            userRepository.addPoints(bonusPoints)
        }
    }

    /** Resets the user profile to the guest state. */
    fun resetToGuest() {
        viewModelScope.launch { userRepository.resetToGuest() }
    }

    fun clearHistory() {
        viewModelScope.launch { recentSearchesRepository.clearHistory() }
    }

    fun clearBookings() {
        viewModelScope.launch { bookingRepository.clearBookings() }
    }

    companion object {
        fun provideFactory(
            userRepository: UserRepository,
            bookingRepository: BookingRepository,
            recentSearchesRepository: RecentSearchesRepository
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Whatever modelClass is requested, a ProfileViewModel is returned, so the cast
                // succeeds only for this class or its supertypes.
                return ProfileViewModel(userRepository, bookingRepository, recentSearchesRepository) as T
            }
        }
    }
}
