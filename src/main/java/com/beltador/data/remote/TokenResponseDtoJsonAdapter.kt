/*
 * Converts TokenResponseDto to and from a JSON object with accessToken, refreshToken, tokenType
 * and expiresIn. fromJson reads keys in any order into nullable locals and skips unknown keys.
 * After the object closes, it passes all four values to the constructor. No field has a default,
 * so unlike the request adapters there is no bitmask or reflective constructor path. toJson writes
 * the four keys in constructor order.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class TokenResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TokenResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "refreshToken",
      "tokenType", "expiresIn")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expiresIn")

  /**
   * Capacity 38 is exactly the length of "GeneratedJsonAdapter(TokenResponseDto)".
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TokenResponseDto").append(')')
  }

  override fun fromJson(reader: JsonReader): TokenResponseDto {
    var localAccessToken: String? = null
    var localRefreshToken: String? = null
    var localTokenType: String? = null
    // This is boxed so that an absent expiresIn stays null and can be reported as missing instead
    // of silently becoming zero.
    var localExpiresIn: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for an unlisted key, whose name and
      // value are then both skipped.
      when (reader.selectName(options)) {
        0 -> {
          localAccessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "accessToken", reader)
        }
        1 -> {
          localRefreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken", "refreshToken", reader)
        }
        2 -> {
          localTokenType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenType", "tokenType", reader)
        }
        3 -> {
          localExpiresIn = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn", "expiresIn", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each absent key throws missingProperty, checked in constructor order, so a body missing both
    // tokens reports accessToken.
    return TokenResponseDto(
        accessToken = localAccessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
        refreshToken = localRefreshToken ?: throw Util.missingProperty("refreshToken", "refreshToken", reader),
        tokenType = localTokenType ?: throw Util.missingProperty("tokenType", "tokenType", reader),
        expiresIn = localExpiresIn ?: throw Util.missingProperty("expiresIn", "expiresIn", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TokenResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessToken")
    stringAdapter.toJson(writer, value_.accessToken)
    writer.name("refreshToken")
    stringAdapter.toJson(writer, value_.refreshToken)
    writer.name("tokenType")
    stringAdapter.toJson(writer, value_.tokenType)
    writer.name("expiresIn")
    longAdapter.toJson(writer, value_.expiresIn)
    writer.endObject()
  }
}
