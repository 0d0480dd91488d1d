/*
 * A JSON object with one required message string, read by a Moshi-generated adapter.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageResponseDto(
    val message: String,
)
