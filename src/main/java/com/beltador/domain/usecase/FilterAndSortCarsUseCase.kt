/*
 * Narrows a list of rental cars to those passing every active filter, then orders them by the
 * chosen sort option; it holds no state, so one instance can serve any number of calls.
 */
package com.beltador.domain.usecase

import com.beltador.domain.model.Car
import com.beltador.domain.model.CarFilter
import com.beltador.domain.model.CarSortOption

class FilterAndSortCarsUseCase {

    operator fun invoke(
        cars: List<Car>,
        filter: CarFilter,
        sortOption: CarSortOption,
    ): List<Car> {
        val minPrice = filter.minPrice
        val maxPrice = filter.maxPrice

        // Price bounds are inclusive and a null bound is skipped; an empty category or company
        // set, or a null transmission, puts no restriction on that field.
        val filtered = cars.filter { car ->
            // Price range filter
            (minPrice == null || car.pricePerDayEur >= minPrice) &&
            (maxPrice == null || car.pricePerDayEur <= maxPrice) &&

            // Category filter
            (filter.selectedCategories.isEmpty() || filter.selectedCategories.contains(car.category)) &&

            // Transmission filter
            (filter.transmission == null || car.transmission == filter.transmission) &&

            // Rental company filter
            (filter.selectedCompanies.isEmpty() || filter.selectedCompanies.contains(car.rentalCompany))
        }

        return when (sortOption) {
            // RECOMMENDED and CHEAPEST both order by daily price ascending; sortedBy is stable, so
            // equal prices keep their input order.
            CarSortOption.RECOMMENDED -> filtered.sortedBy { it.pricePerDayEur }
            CarSortOption.CHEAPEST -> filtered.sortedBy { it.pricePerDayEur }
            CarSortOption.VEHICLE_TYPE -> filtered.sortedBy { it.category.name }
        }
    }
}
