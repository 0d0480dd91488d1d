/*
 * The states the results screen switches on: idle, loading, a hotel list with its count and price
 * bounds, empty with a message, or error with a message.
 */
package com.beltador.presentation.hotels

import com.beltador.domain.model.Hotel

sealed interface HotelResultsUiState {
    object Idle : HotelResultsUiState
    object Loading : HotelResultsUiState
    data class Success(
        val hotels: List<Hotel>,
        val resultsCount: Int,
        val globalMinPrice: Double,
        val globalMaxPrice: Double
    ) : HotelResultsUiState
    data class Empty(val message: String) : HotelResultsUiState
    data class Error(val message: String) : HotelResultsUiState
}
