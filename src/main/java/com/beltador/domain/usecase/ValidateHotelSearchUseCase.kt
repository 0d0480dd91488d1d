/*
 * Checks a hotel search request in a fixed order and returns the first failure as a message, or
 * Valid. Blank destination and dates are caught first, then both dates are parsed with the
 * yyyy-MM-dd pattern and compared, then guest and room counts are checked.
 */
package com.beltador.domain.usecase

import com.beltador.domain.model.HotelSearchRequest
import java.text.SimpleDateFormat
import java.util.Locale

class ValidateHotelSearchUseCase {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    operator fun invoke(request: HotelSearchRequest): ValidationResult {
        if (request.destination.isBlank()) {
            return ValidationResult.Invalid("Please enter a destination")
        }

        if (request.checkInDate.isBlank()) {
            return ValidationResult.Invalid("Please select a check-in date")
        }

        if (request.checkOutDate.isBlank()) {
            return ValidationResult.Invalid("Please select a check-out date")
        }

        // A date that cannot be parsed ends in the catch below with the generic date message.
        try {
            val checkIn = dateFormat.parse(request.checkInDate) ?: return ValidationResult.Invalid("Invalid check-in date")
            val checkOut = dateFormat.parse(request.checkOutDate) ?: return ValidationResult.Invalid("Invalid check-out date")

            // A stay needs at least one night, so a same-day check-out is rejected too.
            if (!checkOut.after(checkIn)) {
                return ValidationResult.Invalid("Check-out date must be after check-in date")
            }
        } catch (e: Exception) {
            return ValidationResult.Invalid("Invalid date selection")
        }

        if (request.guests < 1) {
            return ValidationResult.Invalid("At least one guest is required")
        }

        if (request.rooms < 1) {
            return ValidationResult.Invalid("At least one room is required")
        }

        // Each room needs a guest: three rooms for two guests is rejected, two rooms for two
        // guests passes.
        if (request.rooms > request.guests) {
            return ValidationResult.Invalid("Rooms cannot outnumber guests")
        }

        return ValidationResult.Valid
    }
}
