/*
 * Carries the name fields and an optional phone for a profile update.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileRequestDto(
    val firstName: String,
    val lastName: String,
    val phone: String? = null,
)
