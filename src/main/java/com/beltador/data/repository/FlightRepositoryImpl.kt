/*
 * Answers flight searches, lookups by id and a featured list, each run on the injected dispatcher.
 * Search results come from MockTravelDataSource.generateFlights and are kept in a synchronized
 * in-memory map keyed by the request's cache key. getFlightById scans that map before generating a
 * fixed sample route.
 */
package com.beltador.data.repository

import com.beltador.data.local.db.SearchCacheDao
import com.beltador.data.remote.MockTravelDataSource
import com.beltador.data.remote.TravelApiService
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Flight
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.repository.FlightRepository
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FlightRepositoryImpl(
    private val apiService: TravelApiService?,
    private val cacheDao: SearchCacheDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : FlightRepository {

    // In-memory store for flight results
    private val cachedFlightResults: MutableMap<String, List<Flight>> = Collections.synchronizedMap(mutableMapOf())

    override suspend fun searchFlights(request: FlightSearchRequest): Result<List<Flight>> = withContext(dispatcher) {
        try {
            // Requests with equal cache keys share one map entry, so a repeat search returns the
            // stored list without generating again.
            val cacheKey = request.toCacheKey()
            
            // Check cache first
            cachedFlightResults[cacheKey]?.let { return@withContext Result.success(it) }

            // Generate flights
            val flights = MockTravelDataSource.generateFlights(request)
            
            cachedFlightResults[cacheKey] = flights

            Result.success(flights)
        } catch (e: Exception) {
            // Any exception from building the key or generating flights is returned as a failure
            // instead of being thrown to the caller.
            Result.failure(e)
        }
    }

    override suspend fun getFlightById(id: String): Result<Flight?> = withContext(dispatcher) {
        try {
            // Look through all cached flights first, otherwise search a sample route.
            val allCached = synchronized(cachedFlightResults) { cachedFlightResults.values.flatten() }
            // The flattened snapshot is taken under the map's lock, because iterating a
            // synchronized map's views is not otherwise guarded; the fallback search may also find
            // nothing.
            val flight = allCached.find { it.id == id } ?: run {
               // Create a mock search to generate one
               MockTravelDataSource.generateFlights(FlightSearchRequest("Madrid", "New York", "2026-10-15")).find { it.id == id }
            }
            // A missing flight is a success holding null, not a failure.
            Result.success(flight)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getFeaturedFlights(): List<Flight> = withContext(dispatcher) {
        val defaultSearch = FlightSearchRequest(
            origin = "Madrid",
            destination = "Paris",
            departureDate = "2026-11-01",
            returnDate = "2026-11-08",
            cabinClass = CabinClass.ECONOMY
        )
        // Returns at most five flights; this list is not cached, and exceptions reach the caller.
        MockTravelDataSource.generateFlights(defaultSearch).take(5)
    }
}
