package com.beltador.data.remote

import com.beltador.data.local.auth.TokenStorage
import com.beltador.data.remote.dto.RefreshTokenRequest
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * OkHttp Authenticator that handles 401 responses, refreshes the token pair using
 * the stored refresh token, and retries the original request.
 *
 * Thread-safe: [lock] serialises concurrent 401s so only one thread fires the refresh
 * call; the rest read the newly issued token from [TokenStorage].
 *
 * The retry count check (≥ 2 responses in the chain) prevents an endless loop when the
 * retried request is rejected again.
 */
class TokenAuthenticator(
    private val tokenStorage: TokenStorage,
    private val authApi: AuthApi,
) : Authenticator {

    private val lock = Any()

    override fun authenticate(route: Route?, response: Response): Request? {
        // With no bearer header, the request was not sent with a token, so OkHttp returns the 401
        // unchanged.
        val sentToken = response.request.header("Authorization")?.removePrefix("Bearer ")
            ?: return null

        // Give up if the request has already been retried once.
        if (responseCount(response) >= 2) return null

        synchronized(lock) {
            // This is read inside the lock so that a token saved by the previous lock holder is
            // seen.
            val current = tokenStorage.accessToken()

            // Another thread already completed a refresh while we were queued — just re-use.
            if (current != null && current != sentToken) {
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $current")
                    .build()
            }

            val refreshToken = tokenStorage.refreshToken() ?: return null

            val refreshResponse = try {
                authApi.refreshBlocking(RefreshTokenRequest(refreshToken)).execute()
            } catch (e: Exception) {
                return null
            }

            if (!refreshResponse.isSuccessful) {
                // Only a rejected refresh clears the tokens. Network errors and other status codes
                // keep them for later attempts.
                if (refreshResponse.code() == 401) tokenStorage.clear()
                return null
            }

            val tokens = refreshResponse.body() ?: return null
            // The tokens are saved before the lock is released, so waiting threads take the reuse
            // branch.
            tokenStorage.save(tokens.accessToken, tokens.refreshToken)

            return response.request.newBuilder()
                .header("Authorization", "Bearer ${tokens.accessToken}")
                .build()
        }
    }

    /**
     * Counts this response plus every prior one: 1 for the first 401 and 2 once a retry is
     * rejected. Redirects in the chain also count.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var r = response.priorResponse
        while (r != null) { count++; r = r.priorResponse }
        return count
    }
}
