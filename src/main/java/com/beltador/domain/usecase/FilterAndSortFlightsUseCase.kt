/*
 * Filters a flight list against optional price, stop, airline and cabin constraints, then sorts
 * the result by one of four orderings, keeping no state between calls.
 */
package com.beltador.domain.usecase

import com.beltador.domain.model.Flight
import com.beltador.domain.model.FlightFilter
import com.beltador.domain.model.FlightSortOption

class FilterAndSortFlightsUseCase {

    operator fun invoke(
        flights: List<Flight>,
        filter: FlightFilter,
        sortOption: FlightSortOption,
    ): List<Flight> {
        val minPrice = filter.minPrice
        val maxPrice = filter.maxPrice
        val maxStops = filter.maxStops

        // Bounds are inclusive, so a maxStops of 0 keeps only nonstop flights; an empty airline
        // set or a null cabin class accepts every flight.
        val filtered = flights.filter { flight ->
            (minPrice == null || flight.basePriceEur >= minPrice) &&
            (maxPrice == null || flight.basePriceEur <= maxPrice) &&
            (maxStops == null || flight.stops <= maxStops) &&
            (filter.selectedAirlines.isEmpty() || filter.selectedAirlines.contains(flight.airline)) &&
            (filter.cabinClass == null || flight.cabinClass == filter.cabinClass)
        }

        return when (sortOption) {
            // A lower score ranks first: 200 EUR with 1 stop and 300 minutes scores 200+80+30=310,
            // so a 250 EUR nonstop of 240 minutes, scoring 274, comes before it.
            FlightSortOption.RECOMMENDED -> filtered.sortedBy {
                // Balance price, stops, and duration
                it.basePriceEur + (it.stops * 80.0) + (it.durationMinutes * 0.1)
            }
            FlightSortOption.CHEAPEST -> filtered.sortedBy { it.basePriceEur }
            FlightSortOption.FASTEST -> filtered.sortedBy { it.durationMinutes }
            FlightSortOption.EARLIEST_DEPARTURE -> filtered.sortedBy { it.departureTime }
        }
    }
}
