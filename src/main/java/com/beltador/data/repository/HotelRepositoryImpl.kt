/*
 * Serves hotel searches from a generated mock source on the injected dispatcher, storing each
 * result list in a synchronized map so a repeated request with the same cache key gets the stored
 * list back. Lookups by id scan all stored lists before falling back to a fixed demo search.
 * Search and lookup wrap exceptions in Result, but the featured call lets them propagate.
 */
package com.beltador.data.repository

import com.beltador.data.local.db.SearchCacheDao
import com.beltador.data.remote.MockTravelDataSource
import com.beltador.domain.model.Hotel
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.repository.HotelRepository
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HotelRepositoryImpl — serves hotels from the mock data source, keeping search results
 * in an in-memory cache keyed by the request's cache key.
 */
class HotelRepositoryImpl(
    private val cacheDao: SearchCacheDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : HotelRepository {

    /**
     * Cache key -> search result set; also consulted by [getHotelById].
     */
    private val cachedHotelResults: MutableMap<String, List<Hotel>> = Collections.synchronizedMap(mutableMapOf())

    override suspend fun searchHotels(request: HotelSearchRequest): Result<List<Hotel>> =
        withContext(dispatcher) {
            try {
                val key = request.toCacheKey()
                // On a hit, the labeled return exits withContext with the stored list, so
                // generation runs only on a miss.
                cachedHotelResults[key]?.let { return@withContext Result.success(it) }
                val list = MockTravelDataSource.generateHotels(request)
                cachedHotelResults[key] = list
                Result.success(list)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Iterating a synchronizedMap's values needs the map's lock, so the flattened copy is built
     * inside synchronized and searched outside it.
     */
    override suspend fun getHotelById(id: String): Result<Hotel?> = withContext(dispatcher) {
        try {
            // Look in cached search results first, then fall back to a fixed demo search.
            val found = synchronized(cachedHotelResults) { cachedHotelResults.values.flatten() }.find { it.id == id }
                ?: run {
                    val demo = MockTravelDataSource.generateHotels(
                        HotelSearchRequest(
                            destination = "Paris",
                            checkInDate = "2026-10-15",
                            checkOutDate = "2026-10-20"
                        )
                    )
                    // No match gives Result.success(null), not a failure.
                    demo.firstOrNull { it.id == id }
                }
            Result.success(found)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uncached and unwrapped: take(6) returns fewer hotels if fewer are generated.
     */
    override suspend fun getFeaturedHotels(): List<Hotel> = withContext(dispatcher) {
        val curated = MockTravelDataSource.generateHotels(
            HotelSearchRequest(
                destination = "Rome",
                checkInDate = "2026-11-10",
                checkOutDate = "2026-11-15"
            )
        )
        curated.take(6)
    }
}
