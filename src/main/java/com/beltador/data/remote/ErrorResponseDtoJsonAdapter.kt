/*
 * Moshi adapter that turns ErrorResponseDto into a JSON object and back. fromJson reads keys in
 * any order into two local variables, skips keys it does not know, then requires both fields
 * before building the object. toJson always writes error first and then message. A single String
 * adapter serves both fields.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ErrorResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponseDto>() {
  /**
   * Index 0 stands for error and 1 for message, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("error", "message")

  /**
   * One String adapter is shared by both fields; the trailing name only labels it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "error")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ErrorResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): ErrorResponseDto {
    var error: String? = null
    var message: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // For {"error":"e","code":5,"message":"m"} the cases are 0, then -1 (code is skipped), then
      // 1. If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          // error
          error = stringAdapter.fromJson(reader)
          // A key present with a JSON null value fails right away, naming the field.
          if (error == null) {
            throw Util.unexpectedNull("error", "error", reader)
          }
        }
        1 -> {
          // message
          message = stringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are required, and error is checked first, so when both are missing the reported
    // failure names error.
    if (error == null) {
      throw Util.missingProperty("error", "error", reader)
    }
    if (message == null) {
      throw Util.missingProperty("message", "message", reader)
    }
    return ErrorResponseDto(
        error = error,
        message = message,
    )
  }

  public override fun toJson(writer: JsonWriter, value: ErrorResponseDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    stringAdapter.toJson(writer, value.error)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
