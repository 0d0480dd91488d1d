package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Same scheme as the update-profile adapter: firstName, lastName and email are required, and
 * phone (index 3, bit 3) may be absent or null.
 */
public class ProfileDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileDto>() {
  /**
   * The order must match the branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("firstName", "lastName", "email",
      "phone")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "phone")

  @Volatile
  private var constructorRef: Constructor<ProfileDto>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ProfileDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ProfileDto {
    var localFirstName: String? = null
    var localLastName: String? = null
    var localEmail: String? = null
    var localPhone: String? = null
    // Bit 3 stands for phone, and a set bit means the declared default applies.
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
          localEmail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
              "email", reader)
        }
        3 -> {
          localPhone = nullableStringAdapter.fromJson(reader)
          // Clear the phone bit to mark its value as present
          mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The value is -1 with bit 3 (0x8) cleared, which is 0xfffffff7.
    if (mask0 == 0xfffffff7.toInt()) {
      return ProfileDto(
        localFirstName ?: throw Util.missingProperty("firstName", "firstName", reader),
        localLastName ?: throw Util.missingProperty("lastName", "lastName", reader),
        localEmail ?: throw Util.missingProperty("email", "email", reader),
        localPhone
      )
    } else {
      // When phone is absent, the mask-and-marker constructor applies the class default.
      val localConstructor: Constructor<ProfileDto> = this.constructorRef ?:
          ProfileDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          localFirstName ?: throw Util.missingProperty("firstName", "firstName", reader),
          localLastName ?: throw Util.missingProperty("lastName", "lastName", reader),
          localEmail ?: throw Util.missingProperty("email", "email", reader),
          localPhone,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ProfileDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firstName")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.endObject()
  }
}
