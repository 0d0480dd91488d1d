/*
 * Holds optional hotel search criteria, each defaulting to null or an empty set.
 */
package com.beltador.domain.model

data class HotelFilter(
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val minRating: Double? = null,
    val selectedAmenities: Set<String> = emptySet()
)
