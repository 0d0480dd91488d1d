/*
 * Describes one room: guest capacity, bed type and nightly euro price.
 */
package com.beltador.domain.model

data class HotelRoom(
    val name: String,
    val description: String,
    val capacity: Int,
    val bedType: String,
    val pricePerNightEur: Double
)
