/*
 * Converts between a one-key JSON object of the form {"message": ...} and MessageResponseDto.
 * Reading skips any other keys and throws if "message" is absent or null. Writing emits only that
 * key. The String adapter comes from the Moshi instance passed to the constructor.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessageResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MessageResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String = "GeneratedJsonAdapter(" + "MessageResponseDto" + ')'

    override fun fromJson(reader: JsonReader): MessageResponseDto {
        var `message`: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Since options holds a single name, selectName can only return 0 or -1 here.
            when (reader.selectName(options)) {
                0 -> {
                    `message` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "message",
                            "message",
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
        // A body such as {} or {"error":"x"} reaches this point with message still null, so it
        // fails here with a missing-property error.
        return MessageResponseDto(
            `message` ?: throw Util.missingProperty("message", "message", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MessageResponseDto?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
