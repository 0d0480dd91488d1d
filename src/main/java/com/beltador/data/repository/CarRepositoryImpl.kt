/*
 * Serves car search results from MockTravelDataSource and keeps each search's list in a map keyed
 * by the request's cache key. ID lookups scan those stored lists first, then fall back to a fixed
 * sample search. All work runs on the injected dispatcher, which is IO by default.
 */
package com.beltador.data.repository

import com.beltador.data.local.db.SearchCacheDao
import com.beltador.data.remote.MockTravelDataSource
import com.beltador.domain.model.Car
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.repository.CarRepository
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * In-memory cached implementation of [CarRepository].
 */
class CarRepositoryImpl(
    private val cacheDao: SearchCacheDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CarRepository {

    /**
     * Single gets and puts on this map are atomic, but iterating its values needs an explicit
     * lock, as getCarById takes.
     */
    private val cachedCarResults = Collections.synchronizedMap(mutableMapOf<String, List<Car>>())

    override suspend fun searchCars(request: CarSearchRequest): Result<List<Car>> =
        withContext(dispatcher) {
            try {
                val cacheKey = request.toCacheKey()
                // A hit returns the stored list without regenerating it, so repeated searches with
                // an equal key see the same cars.
                if (cachedCarResults.containsKey(cacheKey)) {
                    return@withContext Result.success(cachedCarResults[cacheKey]!!)
                }
                val results = MockTravelDataSource.generateCars(request)
                cachedCarResults[cacheKey] = results
                Result.success(results)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    override suspend fun getCarById(id: String): Result<Car?> =
        withContext(dispatcher) {
            try {
                // The lists are flattened into a new list under the lock, so the search below runs
                // outside it.
                val allCars = synchronized(cachedCarResults) { cachedCarResults.values.flatten() }
                val found = allCars.find { it.id == id }
                if (found != null) {
                    Result.success(found)
                } else {
                    // Not cached: look the ID up in a sample search
                    val cars = MockTravelDataSource.generateCars(
                        CarSearchRequest("Madrid", "Madrid", "2026-10-15", returnDate = "2026-10-20")
                    )
                    // An ID missing here too yields success(null), so "not found" is not a
                    // failure.
                    Result.success(cars.find { it.id == id })
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    override suspend fun getFeaturedCars(): List<Car> =
        withContext(dispatcher) {
            val request = CarSearchRequest("Barcelona", "Barcelona", "2026-11-01", returnDate = "2026-11-05")
            // This result is not cached, and exceptions propagate rather than being wrapped in
            // Result.
            MockTravelDataSource.generateCars(request).take(5)
        }
}
