package com.beltador.data.remote

import com.squareup.moshi.JsonClass

/**
 * The server's profile. Phone may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class ProfileDto(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String? = null,
)
