/*
 * Immutable car search form values with preset defaults; dates and times stay plain strings, so no
 * format or order check happens here.
 */
package com.beltador.presentation.cars

data class CarSearchFormState(
    val pickupLocation: String = "Madrid Barajas Airport (MAD)",
    val dropoffLocation: String = "Madrid Barajas Airport (MAD)",
    val pickupDate: String = "2026-10-15",
    val pickupTime: String = "10:00",
    val returnDate: String = "2026-10-20",
    val returnTime: String = "10:00",
    val driverAge: Int = 30,
    val sameDropoff: Boolean = true,
    val errorMessage: String? = null
)
