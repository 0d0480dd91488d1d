package com.beltador.domain.repository

import com.beltador.domain.model.BookingItem
import kotlinx.coroutines.flow.Flow

/**
 * Both writes return nothing; the bookings flow is the only read here.
 */
interface BookingRepository {
    /**
     * Flow des réservations.
     */
    val bookings: Flow<List<BookingItem>>

    /** Persiste une nouvelle réservation. */
    suspend fun createBooking(booking: BookingItem)

    /** Supprime toutes les réservations. */
    suspend fun clearBookings()
}
