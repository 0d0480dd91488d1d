/*
 * One row of the bookings table; bookingId is its primary key and every column is non-null.
 */
package com.beltador.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookings")
data class BookingEntity(
    @PrimaryKey val bookingId: String,
    val type: String,
    val title: String,
    val subtitle: String,
    val details: String,
    val priceEur: Double,
    val timestamp: Long,
    val status: String
)
