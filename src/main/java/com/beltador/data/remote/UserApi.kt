/*
 * Declares a Retrofit service that reads and replaces the user profile and deletes the account,
 * returning the raw Response for deletion.
 */
package com.beltador.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT

interface UserApi {

    @GET("api/v1/profile")
    suspend fun profile(): ProfileDto

    @PUT("api/v1/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequestDto): ProfileDto

    @HTTP(method = "DELETE", path = "api/v1/account", hasBody = true)
    suspend fun deleteAccount(@Body body: DeleteAccountRequestDto): Response<Unit>
}
