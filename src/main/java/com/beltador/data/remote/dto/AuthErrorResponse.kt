package com.beltador.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 인증 API 오류 응답 본문. 모든 필드는 생략될 수 있다.
 */
@JsonClass(generateAdapter = true)
data class AuthErrorResponse(
    @Json(name = "error") val error: String? = null,
    @Json(name = "code") val code: String? = null,
    @Json(name = "message") val message: String? = null,
)
