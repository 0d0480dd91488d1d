/*
 * Contract for car lookups: search and lookup by id wrap outcomes in Result, while featured cars
 * return a plain list.
 */
package com.beltador.domain.repository

import com.beltador.domain.model.Car
import com.beltador.domain.model.CarSearchRequest

interface CarRepository {

    suspend fun searchCars(request: CarSearchRequest): Result<List<Car>>

    /**
     * A successful Result may still hold null.
     */
    suspend fun getCarById(id: String): Result<Car?>

    suspend fun getFeaturedCars(): List<Car>
}
