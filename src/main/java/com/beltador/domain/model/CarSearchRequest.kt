/*
 * Holds the inputs of a car rental search and derives a string key for caching its results.
 */
package com.beltador.domain.model

data class CarSearchRequest(
    val pickupLocation: String,
    val dropoffLocation: String,
    val pickupDate: String,
    val pickupTime: String = "10:00",
    val returnDate: String,
    val returnTime: String = "10:00",
    val driverAge: Int = 30
) {
    /**
     * Locations are trimmed and uppercased so " nice" and "NICE" give one key; pickup and return
     * times are not part of it.
     */
    fun toCacheKey(): String {
        return "car_${pickupLocation.trim().uppercase()}_${dropoffLocation.trim().uppercase()}_${pickupDate}_${returnDate}_${driverAge}"
    }
}
