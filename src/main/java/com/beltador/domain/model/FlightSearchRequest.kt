/*
 * Carries the inputs of one flight search and turns them into a string key for caching its
 * results.
 */
package com.beltador.domain.model

data class FlightSearchRequest(
    val origin: String,
    val destination: String,
    val departureDate: String,
    val returnDate: String? = null,
    val adults: Int = 1,
    val children: Int = 0,
    val infants: Int = 0,
    val cabinClass: CabinClass = CabinClass.ECONOMY,
    val isRoundTrip: Boolean = true
) {
    val totalPassengers: Int get() = adults + children + infants

    /**
     * Codes are trimmed and uppercased, and only the passenger total counts, so two adults and one
     * adult plus one child give the same key.
     */
    fun toCacheKey(): String =
        "flight_${origin.trim().uppercase()}_${destination.trim().uppercase()}" +
            "_${departureDate}_${returnDate ?: ""}" +
            "_${totalPassengers}_${cabinClass.name}_$isRoundTrip"
}
