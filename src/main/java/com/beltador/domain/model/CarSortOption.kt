/*
 * Lists the ways car results can be ordered, each with a label to show.
 */
package com.beltador.domain.model

enum class CarSortOption(val displayName: String) {
    RECOMMENDED("Recommended"),
    CHEAPEST("Cheapest"),
    VEHICLE_TYPE("Vehicle type")
}
