/*
 * Reads and writes RefreshTokenRequest JSON objects whose single refreshToken field is required
 * and non-null. fromJson scans the object, keeps the token, and skips any other key. An explicit
 * null is rejected as it is read, and a missing key is rejected once the object ends. toJson emits
 * just that key.
 */
package com.beltador.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class RefreshTokenRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RefreshTokenRequest>() {
    /**
     * selectName yields 0 for "refreshToken" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("refreshToken")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "refreshToken")

    override fun toString(): String =
        buildString {
            append("GeneratedJsonAdapter(").append("RefreshTokenRequest").append(")")
        }

    override fun fromJson(reader: JsonReader): RefreshTokenRequest {
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    refreshToken = stringAdapter.fromJson(reader)
                    // A JSON null for the token fails here, separate from the missing-key check
                    // that runs after the loop.
                    if (refreshToken == null) {
                        throw Util.unexpectedNull("refreshToken", "refreshToken", reader)
                    }
                }
                -1 -> {
                    // Other keys are consumed along with their values, so the reader stays
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Runs after endObject, so an object with only unknown keys, such as {"x":1}, is read to
        // its end and then rejected.
        if (refreshToken == null) {
            throw Util.missingProperty("refreshToken", "refreshToken", reader)
        }
        return RefreshTokenRequest(refreshToken)
    }

    override fun toJson(writer: JsonWriter, value: RefreshTokenRequest?) {
        // Null is refused rather than serialized; nullable callers need the nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes a one-key object holding the token string.
        writer.beginObject()
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.endObject()
    }
}
