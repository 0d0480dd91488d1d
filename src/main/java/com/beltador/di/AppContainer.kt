/*
 * Declares the set of shared objects the app reads its dependencies from: nine repositories and
 * six use cases, three for checking search input and three for filtering and sorting results.
 * Callers depend only on these properties, so each implementation decides how and when every
 * object is built.
 */
package com.beltador.di

import com.beltador.domain.repository.AuthRepository
import com.beltador.domain.repository.BookingRepository
import com.beltador.domain.repository.CarRepository
import com.beltador.domain.repository.FavoritesRepository
import com.beltador.domain.repository.FlightRepository
import com.beltador.domain.repository.HotelRepository
import com.beltador.domain.repository.RecentSearchesRepository
import com.beltador.domain.repository.SettingsRepository
import com.beltador.domain.repository.UserRepository
import com.beltador.domain.usecase.FilterAndSortCarsUseCase
import com.beltador.domain.usecase.FilterAndSortFlightsUseCase
import com.beltador.domain.usecase.FilterAndSortHotelsUseCase
import com.beltador.domain.usecase.ValidateCarSearchUseCase
import com.beltador.domain.usecase.ValidateFlightSearchUseCase
import com.beltador.domain.usecase.ValidateHotelSearchUseCase

interface AppContainer {
    /**
     * Every property is a read-only val, so callers can only read it. Whether repeated reads
     * return the same object is left to the implementing class.
     */
    val flightRepository: FlightRepository
    val hotelRepository: HotelRepository
    val carRepository: CarRepository
    val favoritesRepository: FavoritesRepository
    val recentSearchesRepository: RecentSearchesRepository
    val settingsRepository: SettingsRepository
    val authRepository: AuthRepository
    val userRepository: UserRepository
    val bookingRepository: BookingRepository

    /**
     * The use cases sit beside the repositories, so a caller gets validation and filtering from
     * the same container as its data sources.
     */
    val validateFlightSearchUseCase: ValidateFlightSearchUseCase
    val validateHotelSearchUseCase: ValidateHotelSearchUseCase
    val validateCarSearchUseCase: ValidateCarSearchUseCase
    val filterAndSortFlightsUseCase: FilterAndSortFlightsUseCase
    val filterAndSortHotelsUseCase: FilterAndSortHotelsUseCase
    val filterAndSortCarsUseCase: FilterAndSortCarsUseCase
}
