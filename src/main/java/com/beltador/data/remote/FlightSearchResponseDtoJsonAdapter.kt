/*
 * Converts between a JSON object with keys "data" and "totalCount" and FlightSearchResponseDto. It
 * follows the same read-then-validate order as the flight adapter: values go into nullable locals,
 * unknown keys are skipped, and the object is built only after the closing brace. Each element of
 * the list goes to whatever adapter the supplied Moshi returns for FlightDto, so one bad flight
 * entry fails the whole response.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FlightSearchResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FlightSearchResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "totalCount")
    /**
     * Moshi's collection adapter reads the JSON array and hands each element to the FlightDto
     * adapter it resolves. An empty array gives an empty list, while a JSON null for the whole key
     * is rejected in fromJson.
     */
    private val listOfFlightDtoAdapter: JsonAdapter<List<FlightDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FlightDto::class.java),
            emptySet(),
            "data",
        )
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "totalCount")

    override fun toString(): String = "GeneratedJsonAdapter(" + "FlightSearchResponseDto" + ')'

    override fun fromJson(reader: JsonReader): FlightSearchResponseDto {
        var `data`: List<FlightDto>? = null
        var `totalCount`: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    `data` =
                        listOfFlightDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "data_",
                            "data",
                            reader,
                        )
                }

                1 -> {
                    `totalCount` =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "totalCount",
                            "totalCount",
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
        // If both keys are absent, the error names "data", because that argument is evaluated
        // first.
        return FlightSearchResponseDto(
            `data` ?: throw Util.missingProperty("data_", "data", reader),
            `totalCount` ?: throw Util.missingProperty("totalCount", "totalCount", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: FlightSearchResponseDto?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // The list is written through the same element adapter, so each flight's keys follow that
        // adapter's output order.
        listOfFlightDtoAdapter.toJson(writer, value_.`data`)
        writer.name("totalCount")
        intAdapter.toJson(writer, value_.totalCount)
        writer.endObject()
    }
}
