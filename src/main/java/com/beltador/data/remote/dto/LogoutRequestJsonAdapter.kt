/*
 * Reads and writes LogoutRequest JSON objects that carry one required, non-null refreshToken
 * string. fromJson skips every other key. It fails on an explicit JSON null as soon as it reads
 * the token, and on an absent token after the object closes. toJson writes the single key.
 */
package com.beltador.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class LogoutRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LogoutRequest>() {
    /**
     * The only known key is at index 0; selectName returns -1 for everything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("refreshToken")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "refreshToken")

    override fun toString(): String =
        buildString {
            append("GeneratedJsonAdapter(").append("LogoutRequest").append(")")
        }

    override fun fromJson(reader: JsonReader): LogoutRequest {
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    refreshToken = stringAdapter.fromJson(reader)
                    // An explicit "refreshToken": null fails at this point, before the rest of the
                    // object is read.
                    if (refreshToken == null) {
                        throw Util.unexpectedNull("refreshToken", "refreshToken", reader)
                    }
                }
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached after the whole object has been consumed; for {} this raises the
        // missing-property error.
        if (refreshToken == null) {
            throw Util.missingProperty("refreshToken", "refreshToken", reader)
        }
        return LogoutRequest(refreshToken)
    }

    override fun toJson(writer: JsonWriter, value: LogoutRequest?) {
        // Null is rejected instead of being written as JSON null; wrap the adapter with nullSafe()
        // for nullable use.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The output is always a one-key object, such as {"refreshToken":"t"} for a token "t".
        writer.beginObject()
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.endObject()
    }
}
