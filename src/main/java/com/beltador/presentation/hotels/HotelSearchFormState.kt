package com.beltador.presentation.hotels

/**
 * Every field has a default, so the form starts prefilled; null validationErrorMessage means no error.
 */
data class HotelSearchFormState(
    val destination: String = "Paris, France",
    val checkInDate: String = "2026-10-15",
    val checkOutDate: String = "2026-10-20",
    val guests: Int = 2,
    val rooms: Int = 1,
    val validationErrorMessage: String? = null
)
