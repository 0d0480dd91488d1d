/*
 * Checks a flight search request one rule at a time and returns the first failure as a message for
 * the user, or Valid when every rule passes. Origin, destination and departure come first, then a
 * return date for round trips, then both dates are parsed with the yyyy-MM-dd pattern and
 * compared, and passenger counts are checked last.
 */
package com.beltador.domain.usecase

import com.beltador.domain.model.FlightSearchRequest
import java.text.SimpleDateFormat
import java.util.Locale

class ValidateFlightSearchUseCase {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    operator fun invoke(request: FlightSearchRequest): ValidationResult {
        if (request.origin.isBlank()) {
            return ValidationResult.Invalid("Please enter an origin")
        }

        if (request.destination.isBlank()) {
            return ValidationResult.Invalid("Please enter a destination")
        }

        if (request.departureDate.isBlank()) {
            return ValidationResult.Invalid("Please select a departure date")
        }

        val returnDate = request.returnDate
        if (request.isRoundTrip && returnDate.isNullOrBlank()) {
            return ValidationResult.Invalid("Please select a return date")
        }

        // Any parse error thrown in this block is caught below and reported with the generic date
        // message instead of escaping to the caller.
        try {
            val departure = dateFormat.parse(request.departureDate) ?: return ValidationResult.Invalid("Invalid departure date")
            // A one-way trip's return date is not checked.
            if (request.isRoundTrip && returnDate != null) {
                val back = dateFormat.parse(returnDate) ?: return ValidationResult.Invalid("Invalid return date")
                // before() is strict, so a same-day return passes.
                if (back.before(departure)) {
                    return ValidationResult.Invalid("Return date cannot precede departure date")
                }
            }
        } catch (e: Exception) {
            return ValidationResult.Invalid("Invalid date selection")
        }

        // Passenger checks run only once the dates pass; for example two adults with three infants
        // fail the last check, while two adults with two infants pass.
        if (request.adults < 1) {
            return ValidationResult.Invalid("At least one adult is required")
        }

        if (request.children < 0 || request.infants < 0) {
            return ValidationResult.Invalid("Passenger counts cannot be negative")
        }

        // Each infant travels on an adult's lap.
        if (request.infants > request.adults) {
            return ValidationResult.Invalid("Infants cannot outnumber adults")
        }

        return ValidationResult.Valid
    }
}
