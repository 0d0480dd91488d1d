package com.beltador.presentation.flights

import com.beltador.domain.model.CabinClass

/**
 * Estado del formulario de búsqueda de vuelos.
 */
data class FlightSearchFormState(
    val origin: String = "Madrid (MAD)",
    val destination: String = "Paris (CDG)",
    val departureDate: String = "2026-10-15",
    val returnDate: String? = "2026-10-22",
    val adults: Int = 1,
    val children: Int = 0,
    val infants: Int = 0,
    val cabinClass: CabinClass = CabinClass.ECONOMY,
    val isRoundTrip: Boolean = true,
    val errorMessage: String? = null
)
