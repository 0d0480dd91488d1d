/*
 * Sealed set of car results screen states, so an exhaustive when over it must handle idle,
 * loading, results, empty and error.
 */
package com.beltador.presentation.cars

import com.beltador.domain.model.Car

sealed interface CarResultsUiState {
    object Idle : CarResultsUiState
    object Loading : CarResultsUiState
    /**
     * The count and price bounds are stored next to the list and are not computed from it here.
     */
    data class Success(
        val cars: List<Car>,
        val totalFound: Int,
        val minPriceAvailable: Double,
        val maxPriceAvailable: Double
    ) : CarResultsUiState
    data class Empty(val message: String) : CarResultsUiState
    data class Error(val message: String) : CarResultsUiState
}
