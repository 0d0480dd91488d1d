/*
 * Filters hotels by price range, minimum rating and required amenities, then sorts them by the
 * selected option; the filter is a when chain that rejects a hotel at the first failing bound.
 */
package com.beltador.domain.usecase

import com.beltador.domain.model.Hotel
import com.beltador.domain.model.HotelFilter
import com.beltador.domain.model.HotelSortOption

class FilterAndSortHotelsUseCase {

    operator fun invoke(
        hotels: List<Hotel>,
        filter: HotelFilter,
        sortOption: HotelSortOption,
    ): List<Hotel> {
        val minPrice = filter.minPrice
        val maxPrice = filter.maxPrice
        val minRating = filter.minRating

        val filtered = hotels.filter { hotel ->
            when {
                minPrice != null && hotel.pricePerNightEur < minPrice -> false
                maxPrice != null && hotel.pricePerNightEur > maxPrice -> false
                minRating != null && hotel.rating < minRating -> false
                // Reached only after every bound passes; each selected amenity must appear,
                // ignoring case, as a substring of some hotel amenity, so "wifi" matches "Free
                // WiFi".
                filter.selectedAmenities.isNotEmpty() -> {
                    filter.selectedAmenities.all { amenity ->
                        hotel.amenities.any { it.contains(amenity, ignoreCase = true) }
                    }
                }
                else -> true
            }
        }

        return when (sortOption) {
            // Highest rating first, with ties broken by the lower nightly price; HIGHEST_RATED
            // below has no tiebreaker, so equal ratings keep their input order.
            HotelSortOption.RECOMMENDED -> filtered.sortedWith(
                compareByDescending<Hotel> { it.rating }.thenBy { it.pricePerNightEur }
            )
            HotelSortOption.CHEAPEST -> filtered.sortedBy { it.pricePerNightEur }
            HotelSortOption.HIGHEST_RATED -> filtered.sortedByDescending { it.rating }
        }
    }
}
