/*
 * Converts UserDto to and from a JSON object with Moshi, using one shared String adapter for the
 * four text fields and a Boolean adapter for emailVerified. fromJson matches each key against the
 * options table by index, skips unknown keys, and rejects explicit nulls as soon as they are read.
 * Only after the object closes does it require all five fields, so an absent key fails after the
 * whole object has been consumed. toJson writes the same five names in a fixed order and refuses a
 * null value.
 */
package com.beltador.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [UserDto].
 */
class UserDtoJsonAdapter(moshi: Moshi) : JsonAdapter<UserDto>() {
    /**
     * The position of each name here is the case number selectName returns in fromJson, so
     * reordering this list would assign values to the wrong fields; a key not in the list yields
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "firstName",
            "lastName", "emailVerified")

    /**
     * Reused for id, email, firstName and lastName, not only id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "emailVerified")

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("UserDto").append(')')
    }

    override fun fromJson(reader: JsonReader): UserDto {
        var id: String? = null
        var email: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var emailVerified: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value are skipped so the reader lands on the next key.
                    reader.skipValue()
                }
                0 -> {
                    // A key that is present with a null value fails here with a JsonDataException,
                    // unlike an absent key, which is only caught after endObject.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                            "email", reader)
                }
                2 -> {
                    firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
                            "firstName", reader)
                }
                3 -> {
                    lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
                            "lastName", reader)
                }
                4 -> {
                    emailVerified = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("emailVerified", "emailVerified", reader)
                }
            }
        }
        reader.endObject()
        // Checks run in field order, so {"id":"7"} gets past this check and throws at the email
        // check; once they pass, the local values are known to be non-null for the constructor.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (email == null) {
            throw Util.missingProperty("email", "email", reader)
        }
        if (firstName == null) {
            throw Util.missingProperty("firstName", "firstName", reader)
        }
        if (lastName == null) {
            throw Util.missingProperty("lastName", "lastName", reader)
        }
        if (emailVerified == null) {
            throw Util.missingProperty("emailVerified", "emailVerified", reader)
        }
        return UserDto(
            id = id,
            email = email,
            firstName = firstName,
            lastName = lastName,
            emailVerified = emailVerified
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written on each call, in the same order as the options list.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("firstName")
        stringAdapter.toJson(writer, value_.firstName)
        writer.name("lastName")
        stringAdapter.toJson(writer, value_.lastName)
        writer.name("emailVerified")
        booleanAdapter.toJson(writer, value_.emailVerified)
        writer.endObject()
    }
}
