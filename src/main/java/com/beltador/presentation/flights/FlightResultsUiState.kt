/*
 * Models the flight results screen as one sealed set of states, so a `when` over them can be
 * exhaustive without an else branch.
 */
package com.beltador.presentation.flights

import com.beltador.domain.model.Flight

/**
 * Estado de la pantalla de resultados de búsqueda de vuelos.
 */
sealed interface FlightResultsUiState {
    object Idle : FlightResultsUiState
    object Loading : FlightResultsUiState

    /**
     * Nothing here ties totalFound to flights.size, so the two values can differ.
     */
    data class Success(
        val flights: List<Flight>,
        val totalFound: Int,
        val availableAirlines: List<String>,
        val minPriceAvailable: Double,
        val maxPriceAvailable: Double
    ) : FlightResultsUiState

    data class Empty(val message: String) : FlightResultsUiState
    data class Error(val message: String) : FlightResultsUiState
}
