/*
 * Declares the Retrofit endpoints for registration, login, token refresh and logout, with request
 * and response bodies converted to and from JSON.
 */
package com.beltador.data.remote

import com.beltador.data.remote.dto.LogoutRequest
import com.beltador.data.remote.dto.RefreshTokenRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    @POST("api/v1/auth/register")
    suspend fun register(@Body body: RegisterRequestDto): MessageResponseDto

    @POST("api/v1/auth/login")
    suspend fun login(@Body body: LoginRequestDto): TokenResponseDto

    /**
     * Unlike the others, this is not a suspend function: it returns a Call, which the caller can
     * run synchronously outside a coroutine.
     */
    @POST("api/v1/auth/refresh")
    fun refreshBlocking(@Body body: RefreshTokenRequest): Call<TokenResponseDto>

    /**
     * Wrapping the result in Response lets the caller read the status code; a non-2xx reply does
     * not throw.
     */
    @POST("api/v1/auth/logout")
    suspend fun logout(@Body body: LogoutRequest): Response<Unit>
}
