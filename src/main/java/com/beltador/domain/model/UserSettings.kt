package com.beltador.domain.model

/**
 * Préférences utilisateur, avec leurs valeurs par défaut.
 */
data class UserSettings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val currency: Currency = Currency.EUR,
    val priceAlertsEnabled: Boolean = true,
    val travelRemindersEnabled: Boolean = true,
    val promotionsEnabled: Boolean = false,
    val defaultCabinClass: CabinClass = CabinClass.ECONOMY,
    val defaultPassengers: Int = 1,
)
