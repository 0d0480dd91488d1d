/*
 * Unit-tests MockTravelDataSource without Android. Generated flight, hotel and car lists must be
 * deterministic for a request and carry the parsed request fields. They must also vary enough that
 * every flight and hotel filter and sort option changes the result. The three request fields are
 * bases that tests copy with one field changed. The filter and sort checks run the generated lists
 * through the domain use cases FilterAndSortFlightsUseCase and FilterAndSortHotelsUseCase.
 */
package com.beltador.data

import com.beltador.data.remote.MockTravelDataSource
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.CarCategory
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.FlightFilter
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.FlightSortOption
import com.beltador.domain.model.HotelFilter
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.model.HotelSortOption
import com.beltador.domain.model.Transmission
import com.beltador.domain.usecase.FilterAndSortFlightsUseCase
import com.beltador.domain.usecase.FilterAndSortHotelsUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MockTravelDataSourceTest {
    private val flightRequest = FlightSearchRequest("Madrid (MAD)", "Paris (CDG)", "2026-10-15", "2026-10-22", cabinClass = CabinClass.BUSINESS)
    private val hotelRequest = HotelSearchRequest("Rome", "2026-11-10", "2026-11-15")
    private val carRequest = CarSearchRequest("Barcelona", "Barcelona", "2026-11-01", returnDate = "2026-11-05")

    @Test
    fun equalRequestsGiveEqualListsAndIdsNameTheRequest() {
        val flights = MockTravelDataSource.generateFlights(flightRequest)
        // A leading space and lower case in the origin give the same list, so the place text is
        // normalized before use.
        assertEquals(flights, MockTravelDataSource.generateFlights(flightRequest.copy(origin = " madrid (mad)")))
        // Shifting the departure by one day must give fully disjoint ids, so each id depends on
        // the request; the next check rules out duplicates within one list.
        val other = MockTravelDataSource.generateFlights(flightRequest.copy(departureDate = "2026-10-16"))
        assertTrue(flights.map { it.id }.intersect(other.map { it.id }.toSet()).isEmpty())
        assertEquals(flights.size, flights.map { it.id }.toSet().size)
        assertEquals(MockTravelDataSource.generateHotels(hotelRequest), MockTravelDataSource.generateHotels(hotelRequest.copy()))
        assertEquals(MockTravelDataSource.generateCars(carRequest), MockTravelDataSource.generateCars(carRequest.copy()))
    }

    @Test
    fun flightsCarryParsedPlacesCabinAndDate() {
        val f = MockTravelDataSource.generateFlights(flightRequest)
        assertEquals(setOf("Madrid/MAD/Paris/CDG/2026-10-15/BUSINESS"),
            f.map { "${it.originCity}/${it.originCode}/${it.destinationCity}/${it.destinationCode}/${it.departureDate}/${it.cabinClass}" }.toSet())
        // Without a bracketed code the city is capitalised and the code is the first three letters
        // in upper case, so Springfield gives SPR.
        val plain = MockTravelDataSource.generateFlights(FlightSearchRequest("madrid", "Springfield", "2026-10-15")).first()
        assertEquals(listOf("Madrid", "MAD", "Springfield", "SPR"), listOf(plain.originCity, plain.originCode, plain.destinationCity, plain.destinationCode))
        // Stop counts 0, 1 and 2 all occur, and stopovers never reuse either endpoint.
        assertEquals(setOf(0, 1, 2), f.map { it.stops }.toSet())
        assertTrue(f.all { it.stopAirports.size == it.stops && "MAD" !in it.stopAirports && "CDG" !in it.stopAirports })
    }

    @Test
    fun hotelsTakeTheCityBeforeTheComma() {
        // Only the text before the comma becomes the city, and the country must not reach the
        // hotel names.
        val tokyo = MockTravelDataSource.generateHotels(hotelRequest.copy(destination = "Tokyo, Japan"))
        assertEquals(setOf("Tokyo"), tokyo.map { it.city }.toSet())
        assertTrue(tokyo.all { "Tokyo" in it.name && "Japan" !in it.name })
    }

    @Test
    fun carsCoverEveryKindAndLeaveOutThoseAboveTheDriversAge() {
        val cars = MockTravelDataSource.generateCars(carRequest)
        // Every category and transmission must appear, along with at least three rental companies.
        assertEquals(CarCategory.entries.toSet(), cars.map { it.category }.toSet())
        assertEquals(Transmission.entries.toSet(), cars.map { it.transmission }.toSet())
        assertTrue(cars.map { it.rentalCompany }.toSet().size >= 3)
        // Age 21 drops the cars that need older drivers but leaves some.
        val young = MockTravelDataSource.generateCars(carRequest.copy(driverAge = 21))
        assertTrue(young.isNotEmpty() && young.size < cars.size && young.all { it.minAgeRequired <= 21 })
    }

    /** Each flight and hotel filter and sort option of the results screens changes the list. */
    @Test
    fun everyFilterAndSortChangesTheGeneratedLists() {
        val flights = MockTravelDataSource.generateFlights(flightRequest)
        val byFlights = FilterAndSortFlightsUseCase()
        // Equal sizes of the list and its set mean no two sort options produce the same id order.
        val flightOrders = FlightSortOption.entries.map { byFlights(flights, FlightFilter(), it).map { f -> f.id } }
        assertEquals(flightOrders.size, flightOrders.toSet().size)
        // Using the mean price as the ceiling excludes at least one flight whenever the prices are
        // not all equal.
        listOf(FlightFilter(maxStops = 0), FlightFilter(maxPrice = flights.sumOf { it.basePriceEur } / flights.size),
            FlightFilter(selectedAirlines = setOf(flights[0].airline)), FlightFilter(cabinClass = CabinClass.ECONOMY)
        ).forEach { assertTrue(it.toString(), byFlights(flights, it, FlightSortOption.CHEAPEST).size < flights.size) }

        val hotels = MockTravelDataSource.generateHotels(hotelRequest)
        val byHotels = FilterAndSortHotelsUseCase()
        val hotelOrders = HotelSortOption.entries.map { byHotels(hotels, HotelFilter(), it).map { h -> h.id } }
        assertEquals(hotelOrders.size, hotelOrders.toSet().size)
        (listOf("Free WiFi", "Pool", "Spa", "Breakfast", "Parking", "Gym").map { HotelFilter(selectedAmenities = setOf(it)) } +
            listOf(3.0, 3.5, 4.0, 4.5).map { HotelFilter(minRating = it) } + HotelFilter(maxPrice = hotels.minOf { it.pricePerNightEur } + 1)
        ).forEach { val n = byHotels(hotels, it, HotelSortOption.CHEAPEST).size; assertTrue(it.toString(), n in 1 until hotels.size) }
    }
}
