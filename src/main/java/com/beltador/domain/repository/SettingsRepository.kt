/*
 * Exposes stored preferences as a Flow of whole UserSettings values, with one suspend setter per
 * field, so a caller changes a single preference without rebuilding the object.
 */
package com.beltador.domain.repository

import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ThemeMode
import com.beltador.domain.model.UserSettings
import kotlinx.coroutines.flow.Flow

/**
 * Repository pour la persistence des préférences utilisateur.
 */
interface SettingsRepository {
    /**
     * Readers collect this instead of querying fields one by one.
     */
    val settingsFlow: Flow<UserSettings>

    suspend fun updateTheme(themeMode: ThemeMode)

    suspend fun updateCurrency(currency: Currency)

    suspend fun updatePriceAlerts(enabled: Boolean)

    suspend fun updateTravelReminders(enabled: Boolean)

    suspend fun updatePromotions(enabled: Boolean)

    suspend fun updateDefaultCabinClass(cabinClass: CabinClass)

    /**
     * No range is set by this signature; UserSettings gives 1 as the default.
     */
    suspend fun updateDefaultPassengers(passengers: Int)

}
