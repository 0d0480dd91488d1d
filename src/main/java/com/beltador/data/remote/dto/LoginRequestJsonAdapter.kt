/*
 * Reads and writes LoginRequest JSON objects in which both email and password must be present and
 * non-null strings. fromJson walks the object key by key and skips unknown keys. It rejects an
 * explicit JSON null as soon as it reads it, and a missing key only after the object is closed.
 * toJson writes both keys from the value.
 */
package com.beltador.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    /**
     * selectName maps "email" to 0 and "password" to 1, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "password")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    override fun toString(): String =
        buildString {
            append("GeneratedJsonAdapter(").append("LoginRequest").append(")")
        }

    override fun fromJson(reader: JsonReader): LoginRequest {
        var email: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    email = stringAdapter.fromJson(reader)
                    // An explicit "email": null fails here at the value's position in the input.
                    // This error is separate from the missing-property error raised after the
                    // loop.
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                }
                1 -> {
                    password = stringAdapter.fromJson(reader)
                    if (password == null) {
                        throw Util.unexpectedNull("password", "password", reader)
                    }
                }
                -1 -> {
                    // Any other key is dropped together with its value, so extra fields do not
                    // fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject. For {"email":"a@b"}, the whole object is consumed
        // before the read fails on the absent password.
        if (email == null) {
            throw Util.missingProperty("email", "email", reader)
        }
        if (password == null) {
            throw Util.missingProperty("password", "password", reader)
        }
        return LoginRequest(
            email,
            password
        )
    }

    override fun toJson(writer: JsonWriter, value: LoginRequest?) {
        // Null is rejected rather than written; a nullable use of this adapter has to go through
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes email and then password, both as plain strings.
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }
}
