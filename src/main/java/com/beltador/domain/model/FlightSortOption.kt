/*
 * Lists the ways flight results can be ordered, each with a display label.
 */
package com.beltador.domain.model

enum class FlightSortOption(val displayName: String) {
    RECOMMENDED("Recommended"),
    CHEAPEST("Cheapest"),
    FASTEST("Fastest"),
    EARLIEST_DEPARTURE("Earliest departure")
}
