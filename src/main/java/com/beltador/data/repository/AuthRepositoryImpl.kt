/*
 * Implements authentication by calling the remote auth and user APIs, storing tokens in
 * TokenStorage and mirroring the server profile into the local user repository. Register, login
 * and account deletion run inside call, which turns HTTP, I/O and other exceptions into a failed
 * Result carrying an AuthException, while coroutine cancellation still propagates. Login saves
 * tokens before fetching the profile and clears them if that step fails. Logout and successful
 * deletion both clear stored tokens.
 */
package com.beltador.data.repository

import com.squareup.moshi.Moshi
import com.beltador.data.local.auth.TokenStorage
import com.beltador.data.remote.AuthApi
import com.beltador.data.remote.DeleteAccountRequestDto
import com.beltador.data.remote.ErrorResponseDto
import com.beltador.data.remote.LoginRequestDto
import com.beltador.data.remote.ProfileDto
import com.beltador.data.remote.RegisterRequestDto
import com.beltador.data.remote.UserApi
import com.beltador.data.remote.dto.LogoutRequest
import com.beltador.domain.repository.AuthErrorKind
import com.beltador.domain.repository.AuthException
import com.beltador.domain.repository.AuthRepository
import com.beltador.domain.repository.UserRepository
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

class AuthRepositoryImpl(
    private val authApi: AuthApi,
    private val userApi: UserApi,
    private val tokenStorage: TokenStorage,
    private val localUsers: UserRepository,
    moshi: Moshi,
) : AuthRepository {

    /**
     * Used only by toAuthException to parse the error bodies of failed HTTP responses.
     */
    private val errorAdapter = moshi.adapter(ErrorResponseDto::class.java)

    /**
     * Shares TokenStorage's flow rather than keeping separate login state.
     */
    override val isLoggedIn: StateFlow<Boolean> = tokenStorage.isLoggedIn

    /**
     * Text fields are trimmed, and a phone that is blank after trimming is sent as null; success
     * only means the request did not throw.
     */
    override suspend fun register(
        email: String,
        password: String,
        firstName: String,
        lastName: String,
        phone: String,
    ): Result<Unit> = call {
        // Ответ register не используется: токены здесь не сохраняются.
        authApi.register(
            RegisterRequestDto(
                email = email.trim(),
                password = password,
                firstName = firstName.trim(),
                lastName = lastName.trim(),
                phone = phone.trim().ifEmpty { null },
            ),
        )
    }

    override suspend fun login(email: String, password: String): Result<Unit> = call {
        val tokens = authApi.login(LoginRequestDto(email = email.trim(), password = password))
        // Токены сохраняем до запроса профиля.
        tokenStorage.save(tokens.accessToken, tokens.refreshToken)
        // Any failure here, including cancellation, clears the just-saved tokens so no
        // half-logged-in state remains, then rethrows for call to map.
        try {
            val profile = userApi.profile()
            mirrorProfile(profile)
        } catch (error: Throwable) {
            // Не получилось подтянуть профиль — очищаем токены и пробрасываем ошибку.
            tokenStorage.clear()
            throw error
        }
    }

    override suspend fun logout() {
        // Without a refresh token there is nothing to revoke on the server, so only the local
        // clear runs.
        val refresh = tokenStorage.refreshToken()
        if (refresh != null) {
            // Пользователь выходит в любом случае, даже если запрос не дошёл.
            try {
                authApi.logout(LogoutRequest(refresh))
            } catch (cancelled: CancellationException) {
                // Rethrown so that the broad catch below does not swallow coroutine cancellation.
                throw cancelled
            } catch (_: Exception) {
                // ошибка запроса — просто выходим локально
            }
        }
        tokenStorage.clear()
    }

    override suspend fun deleteAccount(password: String): Result<Unit> = call {
        val response = userApi.deleteAccount(DeleteAccountRequestDto(password))
        // This call returns a Response, so a non-2xx status does not throw by itself; wrapping it
        // in HttpException routes it through the same error mapping.
        if (!response.isSuccessful) throw HttpException(response)
        // Local tokens and the user record are reset only after the server confirms deletion.
        tokenStorage.clear()
        localUsers.resetToGuest()
    }

    /** Зеркалит серверный профиль в локальную запись. */
    private suspend fun mirrorProfile(profile: ProfileDto) {
        // A missing server phone is stored locally as an empty string.
        val phone = profile.phone.orEmpty()
        val current = localUsers.userProfileFlow.first()
        // An already registered local user is updated and keeps its home airport, which the server
        // profile does not supply; otherwise a new local registration is created.
        if (current.isRegistered) {
            localUsers.updateProfile(
                firstName = profile.firstName,
                lastName = profile.lastName,
                email = profile.email,
                phoneNumber = phone,
                homeAirport = current.homeAirport,
            )
        } else {
            localUsers.registerUser(
                firstName = profile.firstName,
                lastName = profile.lastName,
                email = profile.email,
                phoneNumber = phone,
            )
        }
    }

    /** Единый перехват: домен → [Result], отмена корутин пробрасывается выше. */
    private suspend fun <T> call(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (cancelled: CancellationException) {
        // This must come first because CancellationException is an Exception subclass and would
        // otherwise fall into the last clause.
        throw cancelled
    } catch (e: HttpException) {
        Result.failure(e.toAuthException())
    } catch (_: IOException) {
        Result.failure(AuthException(AuthErrorKind.NETWORK))
    } catch (_: Exception) {
        Result.failure(AuthException(AuthErrorKind.UNKNOWN))
    }

    private fun HttpException.toAuthException(): AuthException {
        // For 429, Retry-After is read as whole seconds; a missing or non-numeric header, such as
        // a date, gives null.
        if (code() == 429) {
            val seconds = response()?.headers()?.get("Retry-After")?.toIntOrNull()
            return AuthException(AuthErrorKind.RATE_LIMITED, retryAfterSeconds = seconds)
        }
        // An unreadable or malformed body yields null, which leads to UNKNOWN with a null message.
        val body = try {
            response()?.errorBody()?.string()?.let { errorAdapter.fromJson(it) }
        } catch (_: Exception) {
            null
        }
        // For example, a body with error "unauthorized" or "invalid_refresh_token" gives
        // UNAUTHORIZED, and any unlisted code gives UNKNOWN.
        val kind = when (body?.error) {
            "email_not_verified" -> AuthErrorKind.EMAIL_NOT_VERIFIED
            "invalid_credentials" -> AuthErrorKind.INVALID_CREDENTIALS
            "invalid_refresh_token", "unauthorized" -> AuthErrorKind.UNAUTHORIZED
            "invalid_password" -> AuthErrorKind.INVALID_PASSWORD
            "validation_error", "bad_request" -> AuthErrorKind.VALIDATION
            else -> AuthErrorKind.UNKNOWN
        }
        return AuthException(kind, message = body?.message)
    }
}
