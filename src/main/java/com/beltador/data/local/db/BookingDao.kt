/*
 * Room queries for the bookings table: a live list with the latest timestamp first, an insert that
 * overwrites a row with the same key, and a full wipe.
 */
package com.beltador.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BookingDao {
    @Query("SELECT * FROM bookings ORDER BY timestamp DESC")
    fun getAllBookings(): Flow<List<BookingEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(booking: BookingEntity)

    @Query("DELETE FROM bookings")
    suspend fun deleteAll()
}
