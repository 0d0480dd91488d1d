/*
 * Converts UpdateProfileRequestDto to and from a JSON object with firstName, lastName and phone.
 * fromJson records whether phone appeared by clearing a bit in mask0. When phone was read, the
 * primary constructor is called directly. Otherwise the Kotlin default-argument constructor is
 * looked up once, cached in constructorRef and given the mask, so phone takes its declared null
 * default. toJson writes the three keys in order through the same two adapters.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UpdateProfileRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateProfileRequestDto>() {
  /**
   * The position of each name is the number that its when branch in fromJson matches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("firstName", "lastName", "phone")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "phone")

  /**
   * Volatile so that a constructor cached by one thread is seen by others; concurrent first calls
   * just repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateProfileRequestDto>? = null

  /**
   * Capacity 45 is exactly the length of "GeneratedJsonAdapter(UpdateProfileRequestDto)".
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UpdateProfileRequestDto").append(')')
  }

  override fun fromJson(reader: JsonReader): UpdateProfileRequestDto {
    var localFirstName: String? = null
    var localLastName: String? = null
    var localPhone: String? = null
    // The value -1 sets every bit, and only bit 2, phone's position among the three parameters, is
    // ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          localFirstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
              "firstName", reader)
        }
        1 -> {
          localLastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
              "lastName", reader)
        }
        2 -> {
          localPhone = nullableStringAdapter.fromJson(reader)
          // Clear the phone bit to mark its value as present
          mask0 = mask0 and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffb is -1 with bit 2 cleared, which is -5, so this matches only when phone was read,
    // even as JSON null.
    if (mask0 == 0xfffffffb.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return UpdateProfileRequestDto(
        localFirstName ?: throw Util.missingProperty("firstName", "firstName", reader),
        localLastName ?: throw Util.missingProperty("lastName", "lastName", reader),
        localPhone
      )
    } else {
      // The parameter list mirrors the Kotlin default-argument constructor: the three fields, the
      // Int mask, and a marker that is passed as null.
      val localConstructor: Constructor<UpdateProfileRequestDto> = this.constructorRef ?:
          UpdateProfileRequestDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // With bit 2 still set, the class replaces phone with its default of null.
      return localConstructor.newInstance(
          localFirstName ?: throw Util.missingProperty("firstName", "firstName", reader),
          localLastName ?: throw Util.missingProperty("lastName", "lastName", reader),
          localPhone,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UpdateProfileRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firstName")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.endObject()
  }
}
