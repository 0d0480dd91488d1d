/*
 * Table tests for the flight and hotel search validators. Each map pairs a copy of a valid base
 * request, with one field changed, with the expected message, or null when it passes. message()
 * turns a Valid result into null and an Invalid one into its text, so one assertEquals covers both
 * outcomes. The request's toString labels any failure.
 */
package com.beltador.domain

import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.usecase.ValidateFlightSearchUseCase
import com.beltador.domain.usecase.ValidateHotelSearchUseCase
import com.beltador.domain.usecase.ValidationResult
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchValidatorsTest {
    private fun message(result: ValidationResult) = (result as? ValidationResult.Invalid)?.message

    @Test
    fun flightValidatorBranches() {
        val validate = ValidateFlightSearchUseCase()
        val ok = FlightSearchRequest("Madrid (MAD)", "Paris (CDG)", "2026-10-15", "2026-10-22")
        // A whitespace-only origin counts as missing, a same-day return passes, and one-way trips
        // ignore an earlier return date; with no adults and two children the adult rule must
        // report first.
        mapOf(
            ok to null,
            ok.copy(returnDate = "2026-10-15") to null,
            ok.copy(returnDate = "2026-10-01", isRoundTrip = false) to null,
            ok.copy(origin = " ") to "Please enter an origin",
            ok.copy(destination = "") to "Please enter a destination",
            ok.copy(departureDate = "") to "Please select a departure date",
            ok.copy(returnDate = null) to "Please select a return date",
            ok.copy(returnDate = "2026-10-14") to "Return date cannot precede departure date",
            ok.copy(departureDate = "15/10/2026") to "Invalid date selection",
            ok.copy(adults = 0, children = 2) to "At least one adult is required",
            ok.copy(children = -1) to "Passenger counts cannot be negative",
            ok.copy(adults = 1, infants = 2) to "Infants cannot outnumber adults",
        ).forEach { (request, expected) -> assertEquals(request.toString(), expected, message(validate(request))) }
    }

    @Test
    fun hotelValidatorBranches() {
        val validate = ValidateHotelSearchUseCase()
        val ok = HotelSearchRequest("Rome", "2026-11-10", "2026-11-11", guests = 2, rooms = 2)
        // Check-out must be strictly later, so the same day fails like an earlier one; with no
        // guests and no rooms the guest message wins, so guests are checked before rooms.
        mapOf(
            ok to null,
            ok.copy(destination = "  ") to "Please enter a destination",
            ok.copy(checkInDate = "") to "Please select a check-in date",
            ok.copy(checkOutDate = "") to "Please select a check-out date",
            ok.copy(checkOutDate = "2026-11-10") to "Check-out date must be after check-in date",
            ok.copy(checkOutDate = "2026-11-09") to "Check-out date must be after check-in date",
            ok.copy(checkInDate = "soon") to "Invalid date selection",
            ok.copy(guests = 0, rooms = 0) to "At least one guest is required",
            ok.copy(rooms = 0) to "At least one room is required",
            ok.copy(guests = 1) to "Rooms cannot outnumber guests",
        ).forEach { (request, expected) -> assertEquals(request.toString(), expected, message(validate(request))) }
    }
}
