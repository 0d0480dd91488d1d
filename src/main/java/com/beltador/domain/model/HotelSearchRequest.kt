/*
 * Hotel search criteria, defaulting to two guests in one room.
 */
package com.beltador.domain.model

data class HotelSearchRequest(
    val destination: String,
    val checkInDate: String,
    val checkOutDate: String,
    val guests: Int = 2,
    val rooms: Int = 1
) {
    /**
     * Destination is trimmed and uppercased, so " paris " and "PARIS" share a key; the dates are
     * used as given.
     */
    fun toCacheKey(): String =
        "hotel_${destination.trim().uppercase()}_${checkInDate}_${checkOutDate}_${guests}_$rooms"
}
