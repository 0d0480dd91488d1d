package com.beltador.domain.model

/**
 * Domain filter criteria for flight search results.
 */
data class FlightFilter(
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val maxStops: Int? = null,
    val selectedAirlines: Set<String> = emptySet(),
    val cabinClass: CabinClass? = null
)
