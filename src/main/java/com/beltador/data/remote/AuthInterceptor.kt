/*
 * Adds a Bearer access token from TokenStorage to each outgoing OkHttp request that passes through
 * this interceptor, then forwards the request down the chain.
 */
package com.beltador.data.remote

import com.beltador.data.local.auth.TokenStorage
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(
    private val tokenStorage: TokenStorage,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val token = tokenStorage.accessToken()
        // The header is added only when a token is stored and the request has no Authorization
        // header yet, so a header set by the caller is kept.
        val newReq = if (token != null && req.header("Authorization") == null) {
            req.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            req
        }
        return chain.proceed(newReq)
    }
}
