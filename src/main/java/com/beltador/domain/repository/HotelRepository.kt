/*
 * Contract for hotel lookups: search and lookup by id return Result, and featured hotels return a
 * plain list.
 */
package com.beltador.domain.repository

import com.beltador.domain.model.Hotel
import com.beltador.domain.model.HotelSearchRequest

interface HotelRepository {

    suspend fun searchHotels(request: HotelSearchRequest): Result<List<Hotel>>

    /**
     * A successful Result may still hold null.
     */
    suspend fun getHotelById(id: String): Result<Hotel?>

    suspend fun getFeaturedHotels(): List<Hotel>
}
