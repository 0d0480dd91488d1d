/*
 * A JUnit rule that starts MockWebServer on loopback at the port of the configured auth base URL,
 * so the app's client reaches it unchanged, and stops it afterwards. Its helpers build JSON
 * responses in the shapes the app's auth calls read.
 */
package com.beltador.account

import com.example.BuildConfig
import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource

/** A MockWebServer on the address the app's container calls (BuildConfig.AUTH_BASE_URL). */
class AuthServerFixture : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        // Only the port is taken from the URL. The host is always 127.0.0.1.
        server.start(InetAddress.getByName("127.0.0.1"), BuildConfig.AUTH_BASE_URL.toHttpUrl().port)
    }

    // A test may already have stopped it to play a server that is down.
    override fun after() {
        // runCatching keeps a second shutdown from failing the test.
        runCatching { server.shutdown() }
    }

    /**
     * Responses are served in the order queued, one per request.
     */
    fun enqueue(vararg responses: MockResponse) = responses.forEach(server::enqueue)

    fun json(code: Int, body: String) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(body)

    /**
     * The error bodies carry the error code the app maps to a kind, plus a message.
     */
    fun error(code: Int, error: String, message: String = "Server says no") =
        json(code, """{"error":"$error","message":"$message"}""")

    /**
     * tokens(n) gives access "a$n" and refresh "r$n". For example, tokens(2) gives a2 and r2,
     * which the tests match against "Bearer a2".
     */
    fun tokens(n: Int) =
        json(200, """{"accessToken":"a$n","refreshToken":"r$n","tokenType":"Bearer","expiresIn":900}""")

    /**
     * When phone is null, let returns null, so the body contains "phone":null rather than leaving
     * the field out.
     */
    fun profile(first: String = "Ada", last: String = "Lovelace", phone: String? = null) = json(
        200,
        """{"firstName":"$first","lastName":"$last","email":"ada@example.com","phone":${phone?.let { "\"$it\"" }}}""",
    )
}
