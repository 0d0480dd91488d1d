/*
 * Contract for flight lookups: search and lookup by id return Result, and featured flights return
 * a plain list.
 */
package com.beltador.domain.repository

import com.beltador.domain.model.Flight
import com.beltador.domain.model.FlightSearchRequest

interface FlightRepository {

    suspend fun searchFlights(request: FlightSearchRequest): Result<List<Flight>>

    /**
     * A successful Result may still hold null.
     */
    suspend fun getFlightById(id: String): Result<Flight?>

    suspend fun getFeaturedFlights(): List<Flight>
}
