/*
 * Holds one flight search result (route, times, price, cabin, seats) and derives display labels
 * for its duration and stop count from the stored fields.
 */
package com.beltador.domain.model

data class Flight(
    val id: String,
    val airline: String,
    val airlineCode: String,
    val flightNumber: String,
    val originCode: String,
    val originCity: String,
    val destinationCode: String,
    val destinationCity: String,
    val departureTime: String,
    val arrivalTime: String,
    val departureDate: String,
    val durationMinutes: Int,
    val stops: Int,
    val stopAirports: List<String> = emptyList(),
    val basePriceEur: Double,
    val cabinClass: CabinClass = CabinClass.ECONOMY,
    val baggageIncluded: Boolean = true,
    val aircraft: String = "Airbus A350",
    val seatsRemaining: Int = 5
) {
    /**
     * Splits minutes into whole hours and remainder, so 135 gives "2h 15m" and 65 gives "1h 5m",
     * with no zero padding.
     */
    val durationFormatted: String
        get() {
            val hours = durationMinutes / 60
            val mins = durationMinutes % 60
            return "${hours}h ${mins}m"
        }

    val stopsLabel: String
        get() = when (stops) {
            0 -> "Direct"
            // Names the layover airport only for a single stop; two or more stops ignore
            // stopAirports.
            1 -> if (stopAirports.isNotEmpty()) "1 stop (${stopAirports.first()})" else "1 stop"
            else -> "$stops stops"
        }
}
