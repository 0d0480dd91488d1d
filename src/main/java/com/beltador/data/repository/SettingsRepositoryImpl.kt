/*
 * Adapts the settings DataStore wrapper to the domain SettingsRepository by passing each update
 * straight to the matching setter and exposing the settings Flow unchanged. Nothing here switches
 * dispatcher or validates input. Each suspend call runs in the caller's coroutine context and
 * leaves threading and checks to the data store.
 */
package com.beltador.data.repository

import com.beltador.data.local.datastore.SettingsDataStore
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ThemeMode
import com.beltador.domain.model.UserSettings
import com.beltador.domain.repository.SettingsRepository
import kotlinx.coroutines.flow.Flow

class SettingsRepositoryImpl(
    private val settingsDataStore: SettingsDataStore
) : SettingsRepository {
    
    /**
     * Read once when the object is built, so every collector shares the same Flow instance from
     * the data store.
     */
    override val settingsFlow: Flow<UserSettings> = settingsDataStore.userSettingsFlow
    
    override suspend fun updateTheme(themeMode: ThemeMode) {
        settingsDataStore.setThemeMode(themeMode)
    }
    
    override suspend fun updateCurrency(currency: Currency) {
        settingsDataStore.setCurrency(currency)
    }
    
    override suspend fun updatePriceAlerts(enabled: Boolean) {
        settingsDataStore.setPriceAlerts(enabled)
    }
    
    override suspend fun updateTravelReminders(enabled: Boolean) {
        settingsDataStore.setTravelReminders(enabled)
    }
    
    override suspend fun updatePromotions(enabled: Boolean) {
        settingsDataStore.setPromotions(enabled)
    }
    
    override suspend fun updateDefaultCabinClass(cabinClass: CabinClass) {
        settingsDataStore.setDefaultCabinClass(cabinClass)
    }
    
    override suspend fun updateDefaultPassengers(passengers: Int) {
        settingsDataStore.setDefaultPassengers(passengers)
    }
}
