/*
 * Moshi adapter that reads and writes DeleteAccountRequestDto as a JSON object with a single
 * required string field. Reading walks the object key by key, keeps the password and skips other
 * keys, then checks that the field was present before building the object.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeleteAccountRequestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteAccountRequestDto>() {
  /**
   * The position of each name in this list is the index that selectName returns, so it must match
   * the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "password")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("DeleteAccountRequestDto").append(')') }

  public override fun fromJson(reader: JsonReader): DeleteAccountRequestDto {
    var password: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Known keys give their index here, and unknown keys give -1. For example,
      // {"password":"p","x":1} takes branch 0 and then branch -1.
      when (reader.selectName(options)) {
        0 -> {
          // password
          password = stringAdapter.fromJson(reader)
          // An explicit JSON null throws here, while an absent key is only caught after the loop.
          if (password == null) {
            throw Util.unexpectedNull("password", "password", reader)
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
    // Checked after endObject, so the whole object has been read before a missing password throws.
    if (password == null) {
      throw Util.missingProperty("password", "password", reader)
    }
    return DeleteAccountRequestDto(
        password = password,
    )
  }

  public override fun toJson(writer: JsonWriter, value: DeleteAccountRequestDto?) {
    // Passing null is rejected, so nullable values need the nullSafe() wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.endObject()
  }
}
