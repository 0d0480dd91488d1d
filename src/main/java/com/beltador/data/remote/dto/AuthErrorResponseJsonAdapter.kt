/*
 * Converts between JSON objects and AuthErrorResponse values with Moshi's streaming reader and
 * writer, where every key is optional and nullable. fromJson matches each key against options,
 * reads the value through one shared nullable String adapter, and clears one bit of a mask per key
 * seen. When all three keys appeared it calls the primary constructor. Otherwise it uses Kotlin's
 * default-argument constructor, looked up by reflection once and kept in constructorRef. toJson
 * writes all three keys in a fixed order.
 */
package com.beltador.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class AuthErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthErrorResponse>() {
    /**
     * Filled on the first read that lacks a key. Volatile makes the stored reference visible to
     * other threads; if two threads race, both do the same lookup and store an equal constructor.
     */
    @Volatile
    @Suppress(names = ["UNCHECKED_CAST"])
    private var constructorRef: Constructor<AuthErrorResponse>? = null
    /**
     * selectName returns the index in this list, so 0, 1 and 2 must stay aligned with the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("error", "code", "message")

    /**
     * One nullable String adapter serves all three fields, so a JSON null value is accepted for
     * any of them.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    override fun toString(): String =
        buildString {
            append("GeneratedJsonAdapter(").append("AuthErrorResponse").append(")")
        }

    override fun fromJson(reader: JsonReader): AuthErrorResponse {
        var error: String? = null
        var code: String? = null
        var message: String? = null
        // 읽은 필드의 비트를 지운다. 남은 비트는 기본값 생성자가 채운다.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options yields -1, and the key and its value are skipped, so extra
            // fields in the body are ignored.
            when (reader.selectName(options)) {
                0 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all three keys clears bits 0 to 2, which leaves 0xFFFFFFF8, even when the values
        // were JSON null. For {"code":"X"} only bit 1 clears, giving 0xFFFFFFFD, so the else
        // branch runs.
        if (mask0 == 0xFFFFFFF8.toInt()) {
            return AuthErrorResponse(
                error,
                code,
                message
            )
        } else {
            // Kotlin's synthetic constructor takes the three values, then the mask whose set bits
            // select declared defaults, then a marker parameter.
            @Suppress(names = ["UNCHECKED_CAST"]) val localConstructor = this.constructorRef ?:
            AuthErrorResponse::class.java.getDeclaredConstructor(
                kotlin.String::class.java,
                kotlin.String::class.java,
                kotlin.String::class.java,
                kotlin.Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The trailing null fills the marker slot. With mask 0xFFFFFFFD, error and message
            // take their declared defaults, and only code comes from the JSON.
            return localConstructor.newInstance(
                error,
                code,
                message,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AuthErrorResponse?) {
        // Null is rejected rather than written as JSON null; a nullable use of this adapter has to
        // go through nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields are passed to the nullable adapter; whether they show up as JSON null
        // depends on the writer's null settings.
        writer.beginObject()
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value.code)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
