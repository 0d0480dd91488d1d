/*
 * Calls the auth and user repositories from the application container directly, with no activity.
 * Each test checks both the requests MockWebServer recorded and the resulting login state and
 * profile flow. Responses are queued before each call. signIn also drains its two recorded
 * requests, so the next takeRequest returns the request under test. The tests cover registration,
 * login, error mapping, profile saves, token refresh and its limits, logout and account deletion.
 */
package com.beltador.account

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.domain.repository.AuthErrorKind
import com.beltador.domain.repository.AuthException
import com.beltador.testing.ResetAppStateRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The auth jobs through the app's container against a local server. */
@RunWith(AndroidJUnit4::class)
class AccountRepositoryTest {
    /**
     * Reset runs before the server starts, so every test begins signed out with empty app state.
     */
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val auth = AuthServerFixture()

    private val container
        get() = (ApplicationProvider.getApplicationContext<Context>() as BeltaDorApplication).container
    private val authRepository get() = container.authRepository
    private val users get() = container.userRepository

    private suspend fun signIn() {
        auth.enqueue(auth.tokens(1), auth.profile())
        authRepository.login("ada@example.com", "supersecret1").getOrThrow()
        // Drains the login and profile requests, so later takeRequest calls start at the test's
        // own request.
        repeat(2) { auth.server.takeRequest() }
    }

    /**
     * A successful result gives null, and the cast then throws, which fails the test at this
     * point.
     */
    private fun failure(result: Result<*>) = result.exceptionOrNull() as AuthException

    @Test
    fun registerSendsTheAccountAndStaysSignedOut() = runBlocking {
        auth.enqueue(auth.json(201, """{"message":"Check your email"}"""))
        assertTrue(authRepository.register(" ada@example.com ", "supersecret1", "Ada ", "Lovelace", " ").isSuccess)
        val request = auth.server.takeRequest()
        assertEquals("/api/v1/auth/register", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("ada@example.com", body.getString("email"))
        assertEquals("Ada", body.getString("firstName"))
        assertFalse("a blank phone is left out", body.has("phone"))
        // Registering does not sign in.
        assertFalse(authRepository.isLoggedIn.value)
    }

    @Test
    fun loginStoresTheSessionAndMirrorsTheServerProfile() = runBlocking {
        // A non-null phone, so the test can check that it reaches the local profile.
        auth.enqueue(auth.tokens(1), auth.profile(phone = "+44 20 7946"))
        assertTrue(authRepository.login("ada@example.com", "supersecret1").isSuccess)
        assertEquals("/api/v1/auth/login", auth.server.takeRequest().path)
        // The profile fetch carries access token "a1" from tokens(1), giving "Bearer a1".
        assertEquals("Bearer a1", auth.server.takeRequest().getHeader("Authorization"))
        assertTrue(authRepository.isLoggedIn.value)
        val profile = users.userProfileFlow.first()
        assertTrue(profile.isRegistered)
        assertEquals("Ada Lovelace", profile.name)
        assertEquals("ada@example.com", profile.email)
        assertEquals("+44 20 7946", profile.phoneNumber)
    }

    @Test
    fun serverErrorsMapToTheirKinds() = runBlocking {
        suspend fun loginFails(response: MockResponse): AuthException {
            auth.enqueue(response)
            return failure(authRepository.login("ada@example.com", "supersecret1"))
        }
        assertEquals(AuthErrorKind.INVALID_CREDENTIALS, loginFails(auth.error(401, "invalid_credentials")).kind)
        assertEquals(AuthErrorKind.EMAIL_NOT_VERIFIED, loginFails(auth.error(403, "email_not_verified")).kind)
        // invalid_refresh_token on a login 401 is reported as UNAUTHORIZED, not as a kind of its
        // own.
        assertEquals(AuthErrorKind.UNAUTHORIZED, loginFails(auth.error(401, "invalid_refresh_token")).kind)
        assertEquals(AuthErrorKind.INVALID_PASSWORD, loginFails(auth.error(403, "invalid_password")).kind)
        // For validation errors the server's own message becomes the exception message.
        val validation = loginFails(auth.error(400, "validation_error", "Email is taken"))
        assertEquals(AuthErrorKind.VALIDATION, validation.kind)
        assertEquals("Email is taken", validation.message)
        val limited = loginFails(auth.error(429, "rate_limited").setHeader("Retry-After", "30"))
        assertEquals(AuthErrorKind.RATE_LIMITED, limited.kind)
        // The Retry-After header "30" is parsed into retryAfterSeconds = 30.
        assertEquals(30, limited.retryAfterSeconds)
        // A 500 with a non-JSON body falls back to UNKNOWN.
        assertEquals(AuthErrorKind.UNKNOWN, loginFails(MockResponse().setResponseCode(500).setBody("<html>")).kind)
        auth.server.shutdown()
        // Once the server is shut down the connection fails, which maps to NETWORK.
        assertEquals(AuthErrorKind.NETWORK, failure(authRepository.login("ada@example.com", "supersecret1")).kind)
        // None of the failed logins left a session behind.
        assertFalse(authRepository.isLoggedIn.value)
    }

    @Test
    fun editProfileSavesToTheServerAndKeepsItsAnswer() = runBlocking {
        signIn()
        auth.enqueue(auth.profile(first = "Augusta", last = "King"))
        users.updateProfile(" Augusta ", "King", "other@example.com", "", "LHR")
        val request = auth.server.takeRequest()
        assertEquals("PUT", request.method)
        assertEquals("Bearer a1", request.getHeader("Authorization"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("Augusta", body.getString("firstName"))
        assertFalse(body.has("phone"))
        val profile = users.userProfileFlow.first()
        assertEquals("Augusta King", profile.name)
        assertEquals("ada@example.com", profile.email)
        assertEquals("LHR", profile.homeAirport)

        // A save the server fails keeps the edits locally, still under the account's email.
        auth.enqueue(auth.error(500, "server_error"))
        // After a failed save the new name "Ada King" stays locally, while the email is still the
        // account's.
        users.updateProfile("Ada", "King", "other@example.com", "555", "LHR")
        assertEquals("Ada King", users.userProfileFlow.first().name)
        assertEquals("ada@example.com", users.userProfileFlow.first().email)
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRetried() = runBlocking {
        signIn()
        // Three responses in order: the 401 for the save, tokens(2) for the refresh, and the
        // profile for the retried save.
        auth.enqueue(auth.error(401, "unauthorized"), auth.tokens(2), auth.profile(first = "Augusta"))
        users.updateProfile("Augusta", "Lovelace", "ada@example.com", "", null)
        // The trace runs as follows. The first save uses a1. The refresh sends r1. The retry uses
        // the new token, a2.
        assertEquals("Bearer a1", auth.server.takeRequest().getHeader("Authorization"))
        val refresh = auth.server.takeRequest()
        assertEquals("/api/v1/auth/refresh", refresh.path)
        assertEquals("r1", JSONObject(refresh.body.readUtf8()).getString("refreshToken"))
        assertEquals("Bearer a2", auth.server.takeRequest().getHeader("Authorization"))
        assertTrue(authRepository.isLoggedIn.value)
        assertEquals("Augusta Lovelace", users.userProfileFlow.first().name)
    }

    @Test
    fun authenticatorGivesUpWithoutLoopingOrLosingTheSession() = runBlocking {
        // Without a bearer token a 401 is returned as is: no refresh is tried.
        auth.enqueue(auth.error(401, "unauthorized"))
        // No one is signed in, so deleteAccount sends no bearer token. The count of 1 proves no
        // refresh was attempted.
        assertEquals(AuthErrorKind.UNAUTHORIZED, failure(authRepository.deleteAccount("supersecret1")).kind)
        assertEquals(1, auth.server.requestCount)

        signIn()
        // A refresh failing with another status keeps the tokens for later.
        auth.enqueue(auth.error(401, "unauthorized"), auth.error(500, "server_error"))
        users.updateProfile("Augusta", "Lovelace", "ada@example.com", "", null)
        assertTrue(authRepository.isLoggedIn.value)
        // A retried request rejected again is not refreshed a second time.
        auth.enqueue(auth.error(401, "unauthorized"), auth.tokens(2), auth.error(401, "unauthorized"))
        users.updateProfile("Augusta", "Lovelace", "ada@example.com", "", null)
        // The count of 8 is 1 (the delete) + 2 (signIn) + 2 (a 401 and a refresh that failed with
        // 500) + 3 (a 401, a refresh, and a retry rejected with 401). There is no second refresh.
        assertEquals(8, auth.server.requestCount)
        // Neither save succeeded, yet the local profile keeps the edited name.
        assertEquals("Augusta Lovelace", users.userProfileFlow.first().name)
        assertTrue(authRepository.isLoggedIn.value)

        // A refused refresh ends the session.
        auth.enqueue(auth.error(401, "unauthorized"), auth.error(401, "invalid_refresh_token"))
        users.updateProfile("Augusta", "Lovelace", "ada@example.com", "", null)
        assertFalse(authRepository.isLoggedIn.value)
    }

    @Test
    fun resetToGuestLogsOutOnTheServer() = runBlocking {
        signIn()
        // The logout call gets an empty 204 reply.
        auth.enqueue(MockResponse().setResponseCode(204))
        users.resetToGuest()
        val request = auth.server.takeRequest()
        assertEquals("/api/v1/auth/logout", request.path)
        // Logout sends the current refresh token, r1, in its body.
        assertEquals("r1", JSONObject(request.body.readUtf8()).getString("refreshToken"))
        assertFalse(authRepository.isLoggedIn.value)
        assertFalse(users.userProfileFlow.first().isRegistered)
    }

    @Test
    fun deleteAccountNeedsThePasswordThenResetsLocally() = runBlocking {
        signIn()
        auth.enqueue(auth.error(403, "invalid_password"))
        // A wrong password is rejected with INVALID_PASSWORD and leaves both the session and the
        // profile in place.
        assertEquals(AuthErrorKind.INVALID_PASSWORD, failure(authRepository.deleteAccount("wrong-password")).kind)
        assertTrue(authRepository.isLoggedIn.value)
        assertTrue(users.userProfileFlow.first().isRegistered)

        auth.enqueue(MockResponse().setResponseCode(204))
        assertNull(authRepository.deleteAccount("supersecret1").exceptionOrNull())
        // Discards the failed delete attempt, so the next request is the successful one.
        auth.server.takeRequest()
        val request = auth.server.takeRequest()
        assertEquals("DELETE", request.method)
        assertEquals("/api/v1/account", request.path)
        // The DELETE carries the password in a JSON body.
        assertEquals("supersecret1", JSONObject(request.body.readUtf8()).getString("password"))
        assertFalse(authRepository.isLoggedIn.value)
        assertFalse(users.userProfileFlow.first().isRegistered)
    }
}
