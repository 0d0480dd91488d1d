/*
 * Checks a car search request in a fixed order and returns the first failure message, or Valid
 * once the locations, dates and driver age all pass.
 */
package com.beltador.domain.usecase

import com.beltador.domain.model.CarSearchRequest
import java.text.SimpleDateFormat
import java.util.Locale

class ValidateCarSearchUseCase {

    /**
     * Under SimpleDateFormat's default lenient parsing, an out-of-range day such as 2024-02-30
     * rolls over to a later date instead of failing.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    operator fun invoke(request: CarSearchRequest): ValidationResult {
        if (request.pickupLocation.isBlank()) {
            return ValidationResult.Invalid("Please enter a pick-up location")
        }

        if (request.dropoffLocation.isBlank()) {
            return ValidationResult.Invalid("Please enter a drop-off location")
        }

        if (request.pickupDate.isBlank()) {
            return ValidationResult.Invalid("Please select a pick-up date")
        }

        if (request.returnDate.isBlank()) {
            return ValidationResult.Invalid("Please select a return date")
        }

        try {
            val pickup = dateFormat.parse(request.pickupDate) ?: return ValidationResult.Invalid("Invalid pick-up date")
            val dropoff = dateFormat.parse(request.returnDate) ?: return ValidationResult.Invalid("Invalid return date")

            // Only a strictly earlier return date is rejected, so a same-day pick-up and return
            // pass.
            if (dropoff.before(pickup)) {
                return ValidationResult.Invalid("Return date cannot precede pick-up date")
            }
        } catch (e: Exception) {
            return ValidationResult.Invalid("Invalid date selection")
        }

        // Runs only after both dates parse and are in order, so date errors are reported before an
        // underage driver.
        if (request.driverAge < 18) {
            return ValidationResult.Invalid("Driver must be at least 18 years old")
        }

        return ValidationResult.Valid
    }
}
