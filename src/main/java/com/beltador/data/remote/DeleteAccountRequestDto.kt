/*
 * Request body holding the account password, turned into JSON by a generated Moshi adapter.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteAccountRequestDto(
    val password: String,
)
