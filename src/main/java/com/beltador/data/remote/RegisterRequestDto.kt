package com.beltador.data.remote

import com.squareup.moshi.JsonClass

/**
 * Phone defaults to null, so the adapter may omit it.
 */
@JsonClass(generateAdapter = true)
data class RegisterRequestDto(
    val email: String,
    val password: String,
    val firstName: String,
    val lastName: String,
    val phone: String? = null,
)
