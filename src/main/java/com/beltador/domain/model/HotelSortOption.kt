/*
 * Ways to order hotel results, each with a display label.
 */
package com.beltador.domain.model

enum class HotelSortOption(val displayName: String) {
    RECOMMENDED("Recommended"),
    CHEAPEST("Cheapest"),
    HIGHEST_RATED("Highest rated")
}
