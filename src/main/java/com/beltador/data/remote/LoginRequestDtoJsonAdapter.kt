/*
 * Converts between a JSON object with "email" and "password" string keys and LoginRequestDto.
 * fromJson requires both keys with non-null string values and skips any others. When keys are
 * missing, it fails on the first absent one in that order. toJson always writes both keys, email
 * first. One String adapter from the given Moshi handles both fields.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginRequestDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "password")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * Returns a constant naming only the type, so printing the adapter shows none of the values it
     * handles.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" + "LoginRequestDto" + ')'

    override fun fromJson(reader: JsonReader): LoginRequestDto {
        var `email`: String? = null
        var `password`: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    `email` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "email",
                            "email",
                            reader,
                        )
                }

                1 -> {
                    // An empty string is accepted here; only a JSON null or a missing key is
                    // rejected.
                    `password` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "password",
                            "password",
                            reader,
                        )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LoginRequestDto(
            `email` ?: throw Util.missingProperty("email", "email", reader),
            `password` ?: throw Util.missingProperty("password", "password", reader),
        )
    }

    /**
     * Throws for a null value_ instead of writing JSON null. Each field goes through stringAdapter
     * and is written as a JSON string.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: LoginRequestDto?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
