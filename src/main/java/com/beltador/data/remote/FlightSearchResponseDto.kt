/*
 * Pairs a list of flights with a total count for the search response.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FlightSearchResponseDto(
    val data: List<FlightDto>,
    val totalCount: Int,
)
