/*
 * Flight record parsed from JSON by a generated Moshi adapter. Times and dates stay as strings,
 * duration, stop count and seat count are integers, and the stops also carry a list of airport
 * strings.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonClass

/**
 * No property has a default or a nullable type, so a generated adapter should reject any JSON
 * object that lacks a key.
 */
@JsonClass(generateAdapter = true)
data class FlightDto(
    val id: String,
    val airline: String,
    val airlineCode: String,
    val flightNumber: String,
    val originCode: String,
    val originCity: String,
    val destinationCode: String,
    val destinationCity: String,
    val departureTime: String,
    val arrivalTime: String,
    val departureDate: String,
    val durationMinutes: Int,
    val stops: Int,
    val stopAirports: List<String>,
    val basePriceEur: Double,
    val cabinClass: String,
    val baggageIncluded: Boolean,
    val aircraft: String,
    val seatsRemaining: Int,
)
