/*
 * Reads and writes RegisterRequestDto as a JSON object with email, password, firstName, lastName
 * and phone keys. fromJson collects each key into a local and records in a bitmask whether phone
 * appeared. It then builds the object with the plain constructor, or, when phone was absent, with
 * the Kotlin default-argument constructor found by reflection and cached in constructorRef. toJson
 * writes the five keys in a fixed order, using the same adapters taken once from Moshi.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RegisterRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterRequestDto>() {
  /**
   * The position of each name here is the number that selectName returns and that the when
   * branches in fromJson match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "password", "firstName",
      "lastName", "phone")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  /**
   * This is kept apart from stringAdapter because phone may be JSON null, while the other four
   * fields reject null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "phone")

  /**
   * Holds the reflective constructor after its first lookup; it is volatile so other threads see
   * the write, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RegisterRequestDto>? = null

  /**
   * Capacity 40 is exactly the length of "GeneratedJsonAdapter(RegisterRequestDto)".
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RegisterRequestDto").append(')')
  }

  override fun fromJson(reader: JsonReader): RegisterRequestDto {
    var localEmail: String? = null
    var localPassword: String? = null
    var localFirstName: String? = null
    var localLastName: String? = null
    var localPhone: String? = null
    // Every bit starts set, and a set bit tells the default-argument constructor to use the
    // declared default for that parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated key overwrites the earlier value, and an explicit null throws here instead
          // of at the missing-property check.
          localEmail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
              "email", reader)
        }
        1 -> {
          localPassword = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }
        2 -> {
          localFirstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
              "firstName", reader)
        }
        3 -> {
          localLastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
              "lastName", reader)
        }
        4 -> {
          localPhone = nullableStringAdapter.fromJson(reader)
          // Clear the phone bit to mark its value as present
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when phone was read, because -1 with bit 4 cleared is -17, which is
    // 0xffffffef. Absent required keys still throw missingProperty, checked in the order email,
    // password, firstName, lastName.
    if (mask0 == 0xffffffef.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return RegisterRequestDto(
        localEmail ?: throw Util.missingProperty("email", "email", reader),
        localPassword ?: throw Util.missingProperty("password", "password", reader),
        localFirstName ?: throw Util.missingProperty("firstName", "firstName", reader),
        localLastName ?: throw Util.missingProperty("lastName", "lastName", reader),
        localPhone
      )
    } else {
      // Phone was absent, so bit 4 stays set in mask0, and the class supplies phone's default when
      // mask0 and a null marker are passed as the last two arguments.
      val localConstructor: Constructor<RegisterRequestDto> = this.constructorRef ?:
          RegisterRequestDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          localEmail ?: throw Util.missingProperty("email", "email", reader),
          localPassword ?: throw Util.missingProperty("password", "password", reader),
          localFirstName ?: throw Util.missingProperty("firstName", "firstName", reader),
          localLastName ?: throw Util.missingProperty("lastName", "lastName", reader),
          localPhone,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("firstName")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.endObject()
  }
}
