/*
 * UI tests that drive MainActivity by test tags while AuthServerFixture answers the app's auth
 * calls. Each test queues its server responses before the click that sends the request, because
 * MockWebServer serves them in first-in, first-out order. The helpers poll the semantics tree for
 * up to 5 seconds, since requests and navigation finish asynchronously. Assertions combine
 * on-screen text with the server's recorded requests and the container's login state.
 */
package com.beltador.account

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beltador.BeltaDorApplication
import com.beltador.MainActivity
import com.beltador.testing.ResetAppStateRule
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Register, sign in and session end through the app's screens, against a local server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AccountFlowTest {
    /**
     * Rule order matters: app state is reset first, then the server starts listening, then the
     * activity launches against both.
     */
    @get:Rule(order = 0) val reset = ResetAppStateRule()
    @get:Rule(order = 1) val auth = AuthServerFixture()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the container is read from the running activity's application each time.
     */
    private val container get() = (compose.activity.application as BeltaDorApplication).container

    /**
     * waitUntil throws ComposeTimeoutException if no node has this exact text within 5,000 ms,
     * which fails the test.
     */
    private fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForTag(tag: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * performTextInput adds text to what the field already holds and does not replace it.
     */
    private fun type(tag: String, text: String) = compose.onNodeWithTag(tag).performTextInput(text)

    /**
     * A guest reaches the login screen through the Profile tab, then the guest register button.
     * Each step waits for the next screen's tag.
     */
    private fun openLoginFromProfile() {
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        waitForTag("guest_register_button")
        compose.onNodeWithTag("guest_register_button").performClick()
        waitForTag("login_button")
    }

    private fun signIn() {
        type("login_email", "ada@example.com")
        type("login_password", "supersecret1")
        compose.onNodeWithTag("login_button").performClick()
    }

    @Test
    fun registerShowsValidationThenCheckEmailAndUnverifiedSignInSaysSo() {
        openLoginFromProfile()
        compose.onNodeWithTag("login_register_link").performClick()
        waitForTag("register_button")
        compose.onNodeWithTag("register_button").performClick()
        // An empty form must produce all four validation messages.
        listOf("First name is required", "Last name is required", "Email address is required",
            "Password must be at least 10 characters").forEach(::waitForText)
        // A request count of 0 shows that validation ran in the app and nothing was sent.
        assertEquals(0, auth.server.requestCount)

        type("register_first_name", "Ada")
        type("register_last_name", "Lovelace")
        type("register_email", "ada@example.com")
        type("register_password", "supersecret1")
        // Queued before the click, so the register request gets the 201 reply.
        auth.enqueue(auth.json(201, """{"message":"Check your email"}"""))
        compose.onNodeWithTag("register_button").performClick()
        waitForText("Check your email")
        // takeRequest returns the first recorded request, which here is the registration.
        assertEquals("/api/v1/auth/register", auth.server.takeRequest().path)

        compose.onNodeWithTag("check_email_login_button").performClick()
        waitForTag("login_button")
        // A 403 with email_not_verified must become the unverified-email message on the login
        // screen.
        auth.enqueue(auth.error(403, "email_not_verified"))
        signIn()
        waitForText("Your email isn't verified yet. Open the link we sent you, then sign in.")
    }

    @Test
    fun signInFromProfileReturnsToProfileWithTheServerAccount() {
        openLoginFromProfile()
        // Sign-in makes two calls, so two responses are queued: the tokens, then the profile
        // fetched with them.
        auth.enqueue(auth.tokens(1), auth.profile())
        signIn()
        waitForTag("profile_edit_button")
        waitForText("Ada Lovelace")
        waitForText("ada@example.com")
        // After sign-in the login screen must be gone, not just covered by the profile.
        compose.onAllNodesWithTag("login_button").fetchSemanticsNodes().let { assertEquals(0, it.size) }
    }

    @Test
    fun failedSignInsShowTheirMessageAndBlockTheButtonWhileWaiting() {
        openLoginFromProfile()
        // The 3-second header delay keeps the request open, so the disabled check runs while the
        // app is still waiting.
        auth.enqueue(auth.error(401, "invalid_credentials").setHeadersDelay(3, TimeUnit.SECONDS))
        signIn()
        compose.onNodeWithTag("login_button").assertIsNotEnabled()
        waitForText("Incorrect email or password.")

        // The Retry-After value, 42, must appear as the seconds in the message.
        auth.enqueue(auth.error(429, "rate_limited").setHeader("Retry-After", "42"))
        compose.onNodeWithTag("login_button").performClick()
        waitForText("Too many attempts. Try again in 42 seconds.")

        // With nothing listening on the port, the next click fails to connect and must show the
        // connection message.
        auth.server.shutdown()
        compose.onNodeWithTag("login_button").performClick()
        waitForText("Can't reach the server. Check your connection and try again.")
    }

    @Test
    fun sessionEndedByTheServerTurnsTheProfileBackToGuest() {
        auth.enqueue(auth.tokens(1), auth.profile())
        // Signs in through the repository to skip the login screens. Both queued responses are
        // used here.
        runBlocking { container.authRepository.login("ada@example.com", "supersecret1").getOrThrow() }
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        waitForTag("profile_edit_button")

        // A profile save needs a fresh access token, and the server refuses the refresh.
        auth.enqueue(auth.error(401, "unauthorized"), auth.error(401, "invalid_refresh_token"))
        // The 401 starts a refresh, the server rejects the refresh token, and the session ends.
        runBlocking { container.userRepository.updateProfile("Ada", "Lovelace", "ada@example.com", "", null) }
        // The Profile tab falling back to the guest view shows that the UI follows the ended
        // session.
        waitForTag("guest_register_button")
        assertFalse(container.authRepository.isLoggedIn.value)
    }
}
