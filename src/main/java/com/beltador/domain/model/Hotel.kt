/*
 * Describes one hotel listing with its rooms, images and stay terms; when omitted, the gallery and
 * rooms are empty, check-in is 15:00, check-out is 11:00, and cancellation is free.
 */
package com.beltador.domain.model

data class Hotel(
    val id: String,
    val name: String,
    val city: String,
    val neighborhood: String,
    val rating: Double,
    val reviewCount: Int,
    val pricePerNightEur: Double,
    val imageUrl: String,
    val galleryImages: List<String> = emptyList(),
    val amenities: List<String>,
    val rooms: List<HotelRoom> = emptyList(),
    val description: String,
    val checkInTime: String = "15:00",
    val checkOutTime: String = "11:00",
    val freeCancellation: Boolean = true
)
