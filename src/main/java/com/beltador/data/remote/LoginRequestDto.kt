/*
 * A JSON object carrying an email and a password, written by a Moshi-generated adapter.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequestDto(
    val email: String,
    val password: String,
)
