/*
 * Exposes the user's stored settings to the UI and passes each change to SettingsRepository. The
 * settings StateFlow mirrors settingsRepository.settingsFlow: it holds a default UserSettings()
 * until the first emission and stops collecting 5000 ms after the last subscriber leaves. The
 * update methods never change settings directly, so a change appears only once the repository
 * emits it. Each update runs in viewModelScope, so its coroutine is cancelled when the ViewModel
 * is cleared.
 */
package com.beltador.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ThemeMode
import com.beltador.domain.model.UserSettings
import com.beltador.domain.repository.SettingsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for managing app settings.
 */
class SettingsViewModel(
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Settings State Flow
     */
    val settings: StateFlow<UserSettings> = settingsRepository.settingsFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = UserSettings()
        )

    /**
     * Update theme.
     */
    fun updateTheme(themeMode: ThemeMode) {
        // Returns at once without waiting for the write, and no result or error reaches the
        // caller.
        viewModelScope.launch {
            settingsRepository.updateTheme(themeMode)
        }
    }

    /**
     * Update currency.
     */
    fun updateCurrency(currency: Currency) {
        viewModelScope.launch {
            settingsRepository.updateCurrency(currency)
        }
    }

    /**
     * Update notification preferences.
     */
    fun updatePriceAlerts(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.updatePriceAlerts(enabled)
        }
    }

    /**
     * Each notification toggle writes its own field, so changing one leaves the others as stored.
     */
    fun updateTravelReminders(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.updateTravelReminders(enabled)
        }
    }

    fun updatePromotions(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.updatePromotions(enabled)
        }
    }

    /**
     * Update default search preferences.
     */
    fun updateDefaultCabinClass(cabinClass: CabinClass) {
        viewModelScope.launch {
            settingsRepository.updateDefaultCabinClass(cabinClass)
        }
    }

    /**
     * The count is passed on unchecked, so zero or negative values are not rejected here.
     */
    fun updateDefaultPassengers(passengers: Int) {
        viewModelScope.launch {
            settingsRepository.updateDefaultPassengers(passengers)
        }
    }

    companion object {
        /**
         * This factory supplies the repository, which the no-argument default factory cannot pass
         * to the constructor.
         */
        fun provideFactory(
            settingsRepository: SettingsRepository
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Whatever modelClass is requested, the result is always a SettingsViewModel,
                    // hence the unchecked cast.
                    return SettingsViewModel(settingsRepository) as T
                }
            }
        }
    }
}
