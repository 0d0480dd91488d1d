/*
 * Error body from the server, with an error field and a message field, both required strings.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponseDto(
    val error: String,
    val message: String,
)
