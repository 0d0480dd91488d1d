package com.beltador.domain.model

/**
 * Car - Rental car option
 */
data class Car(
    val id: String,
    val name: String,
    val category: CarCategory,
    val seats: Int,
    val doors: Int,
    val transmission: Transmission,
    val fuelType: String,
    val rentalCompany: String,
    val pricePerDayEur: Double,
    val imageUrl: String,
    val features: List<String>,
    val mileagePolicy: String = "Unlimited Mileage",
    val freeCancellation: Boolean = true,
    val minAgeRequired: Int = 21
)
