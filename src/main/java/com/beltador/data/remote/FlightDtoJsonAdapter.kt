/*
 * Converts between a JSON object and FlightDto using Moshi's streaming JsonReader and JsonWriter.
 * The constructor asks the given Moshi for one adapter per value type, and fromJson and toJson
 * reuse those adapters for every field of that type. Reading matches each key against a prepared
 * name table and stores the value in a nullable local. The FlightDto is built only after the
 * closing brace, once all nineteen keys are known to be present and non-null. Writing emits the
 * same nineteen keys in table order. The fields are all set once in the constructor, so one
 * instance can serve repeated reads and writes.
 */
package com.beltador.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FlightDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FlightDto>() {
    /**
     * Name table for selectName. Each key's position here is the number tested by fromJson's when
     * branches, so "id" is 0 and "seatsRemaining" is 18. Adding, removing or reordering a key
     * means renumbering those branches to match; otherwise values land in the wrong locals. The
     * table is built once per adapter, so every read reuses the prepared names.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "airline",
            "airlineCode",
            "flightNumber",
            "originCode",
            "originCity",
            "destinationCode",
            "destinationCity",
            "departureTime",
            "arrivalTime",
            "departureDate",
            "durationMinutes",
            "stops",
            "stopAirports",
            "basePriceEur",
            "cabinClass",
            "baggageIncluded",
            "aircraft",
            "seatsRemaining",
        )
    /**
     * One String adapter serves all thirteen string fields in both directions. The "id" argument
     * only names the field Moshi describes in this lookup; it does not limit where the adapter is
     * used.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Shared by durationMinutes, stops and seatsRemaining. The !! is needed because
     * javaPrimitiveType is nullable in Kotlin's API, but it is never null for Int.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "durationMinutes")
    /**
     * Builds the Java type List<String> at runtime, because a Kotlin class literal cannot carry an
     * element type. Moshi returns a collection adapter that reads a JSON array of strings. Only
     * stopAirports uses it.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "stopAirports")
    /**
     * Used only for basePriceEur. As with the int lookup, the !! always succeeds for Double.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "basePriceEur")
    /**
     * Used only for baggageIncluded, looked up the same way.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "baggageIncluded")

    /**
     * Returns a constant that names only the target type and no field values.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" + "FlightDto" + ')'

    /**
     * Consumes exactly one JSON object from reader and returns a fully populated FlightDto, or
     * throws; it never returns a partial result. Keys may come in any order. If a key repeats,
     * each occurrence overwrites the local, so the last value wins.
     */
    override fun fromJson(reader: JsonReader): FlightDto {
        // Each local stays null until its key is read. A null after the loop therefore means the
        // key never appeared, and the constructor call below turns that into a missing-property
        // error.
        var `id`: String? = null
        var `airline`: String? = null
        var `airlineCode`: String? = null
        var `flightNumber`: String? = null
        var `originCode`: String? = null
        var `originCity`: String? = null
        var `destinationCode`: String? = null
        var `destinationCity`: String? = null
        var `departureTime`: String? = null
        var `arrivalTime`: String? = null
        var `departureDate`: String? = null
        var `durationMinutes`: Int? = null
        var `stops`: Int? = null
        var `stopAirports`: List<String>? = null
        var `basePriceEur`: Double? = null
        var `cabinClass`: String? = null
        var `baggageIncluded`: Boolean? = null
        var `aircraft`: String? = null
        var `seatsRemaining`: Int? = null
        // Fails if the next token does not start an object, for example when the body is an array
        // or a bare JSON null.
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the key's index in options and consumes the name. When the key is not in the
            // table, it returns -1 and leaves the name unconsumed.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a known key fails here, at once, with an
                    // unexpected-null error naming the key. This is a different error from the one
                    // raised after the loop for an absent key.
                    `id` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                }

                1 -> {
                    `airline` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "airline",
                            "airline",
                            reader,
                        )
                }

                2 -> {
                    `airlineCode` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "airlineCode",
                            "airlineCode",
                            reader,
                        )
                }

                3 -> {
                    `flightNumber` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "flightNumber",
                            "flightNumber",
                            reader,
                        )
                }

                4 -> {
                    `originCode` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "originCode",
                            "originCode",
                            reader,
                        )
                }

                5 -> {
                    `originCity` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "originCity",
                            "originCity",
                            reader,
                        )
                }

                6 -> {
                    `destinationCode` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "destinationCode",
                            "destinationCode",
                            reader,
                        )
                }

                7 -> {
                    `destinationCity` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "destinationCity",
                            "destinationCity",
                            reader,
                        )
                }

                8 -> {
                    `departureTime` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "departureTime",
                            "departureTime",
                            reader,
                        )
                }

                9 -> {
                    `arrivalTime` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "arrivalTime",
                            "arrivalTime",
                            reader,
                        )
                }

                10 -> {
                    `departureDate` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "departureDate",
                            "departureDate",
                            reader,
                        )
                }

                11 -> {
                    `durationMinutes` =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "durationMinutes",
                            "durationMinutes",
                            reader,
                        )
                }

                12 -> {
                    `stops` =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "stops",
                            "stops",
                            reader,
                        )
                }

                13 -> {
                    // An empty JSON array is accepted and gives an empty list; only null or
                    // absence is rejected.
                    `stopAirports` =
                        listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "stopAirports",
                            "stopAirports",
                            reader,
                        )
                }

                14 -> {
                    `basePriceEur` =
                        doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "basePriceEur",
                            "basePriceEur",
                            reader,
                        )
                }

                15 -> {
                    `cabinClass` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "cabinClass",
                            "cabinClass",
                            reader,
                        )
                }

                16 -> {
                    `baggageIncluded` =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "baggageIncluded",
                            "baggageIncluded",
                            reader,
                        )
                }

                17 -> {
                    `aircraft` =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "aircraft",
                            "aircraft",
                            reader,
                        )
                }

                18 -> {
                    `seatsRemaining` =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "seatsRemaining",
                            "seatsRemaining",
                            reader,
                        )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName comes first because selectName left the unmatched name unread.
                    // skipValue then discards the whole value, including any nested object or
                    // array, so the next loop step starts at a name.
                    reader.skipValue()
                }
            }
        }
        // The required-key checks run only after this point, because a key may appear anywhere
        // before the closing brace.
        reader.endObject()
        // Arguments are passed by position, so their order must match FlightDto's constructor
        // parameters. They are evaluated top to bottom, so when several keys are missing the error
        // names the first one in this list. For example, an object lacking both "airline" and
        // "stops" reports "airline".
        return FlightDto(
            `id` ?: throw Util.missingProperty("id", "id", reader),
            `airline` ?: throw Util.missingProperty("airline", "airline", reader),
            `airlineCode` ?: throw Util.missingProperty("airlineCode", "airlineCode", reader),
            `flightNumber` ?: throw Util.missingProperty("flightNumber", "flightNumber", reader),
            `originCode` ?: throw Util.missingProperty("originCode", "originCode", reader),
            `originCity` ?: throw Util.missingProperty("originCity", "originCity", reader),
            `destinationCode` ?: throw Util.missingProperty("destinationCode", "destinationCode", reader),
            `destinationCity` ?: throw Util.missingProperty("destinationCity", "destinationCity", reader),
            `departureTime` ?: throw Util.missingProperty("departureTime", "departureTime", reader),
            `arrivalTime` ?: throw Util.missingProperty("arrivalTime", "arrivalTime", reader),
            `departureDate` ?: throw Util.missingProperty("departureDate", "departureDate", reader),
            `durationMinutes` ?: throw Util.missingProperty("durationMinutes", "durationMinutes", reader),
            `stops` ?: throw Util.missingProperty("stops", "stops", reader),
            `stopAirports` ?: throw Util.missingProperty("stopAirports", "stopAirports", reader),
            `basePriceEur` ?: throw Util.missingProperty("basePriceEur", "basePriceEur", reader),
            `cabinClass` ?: throw Util.missingProperty("cabinClass", "cabinClass", reader),
            `baggageIncluded` ?: throw Util.missingProperty("baggageIncluded", "baggageIncluded", reader),
            `aircraft` ?: throw Util.missingProperty("aircraft", "aircraft", reader),
            `seatsRemaining` ?: throw Util.missingProperty("seatsRemaining", "seatsRemaining", reader),
        )
    }

    /**
     * Writes value_ as one JSON object holding all nineteen keys in the same order as options,
     * with none omitted. The output therefore always contains every key that fromJson requires.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: FlightDto?,
    ) {
        // The adapter does not accept null itself. Callers that may hold a null FlightDto need the
        // nullSafe wrapper named in the message, which writes a JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("airline")
        stringAdapter.toJson(writer, value_.airline)
        writer.name("airlineCode")
        stringAdapter.toJson(writer, value_.airlineCode)
        writer.name("flightNumber")
        stringAdapter.toJson(writer, value_.flightNumber)
        writer.name("originCode")
        stringAdapter.toJson(writer, value_.originCode)
        writer.name("originCity")
        stringAdapter.toJson(writer, value_.originCity)
        writer.name("destinationCode")
        stringAdapter.toJson(writer, value_.destinationCode)
        writer.name("destinationCity")
        stringAdapter.toJson(writer, value_.destinationCity)
        writer.name("departureTime")
        stringAdapter.toJson(writer, value_.departureTime)
        writer.name("arrivalTime")
        stringAdapter.toJson(writer, value_.arrivalTime)
        writer.name("departureDate")
        stringAdapter.toJson(writer, value_.departureDate)
        writer.name("durationMinutes")
        intAdapter.toJson(writer, value_.durationMinutes)
        writer.name("stops")
        intAdapter.toJson(writer, value_.stops)
        writer.name("stopAirports")
        listOfStringAdapter.toJson(writer, value_.stopAirports)
        writer.name("basePriceEur")
        // Moshi's JsonWriter rejects NaN and infinite doubles unless it is lenient, so such a
        // price fails here.
        doubleAdapter.toJson(writer, value_.basePriceEur)
        writer.name("cabinClass")
        stringAdapter.toJson(writer, value_.cabinClass)
        writer.name("baggageIncluded")
        booleanAdapter.toJson(writer, value_.baggageIncluded)
        writer.name("aircraft")
        stringAdapter.toJson(writer, value_.aircraft)
        writer.name("seatsRemaining")
        intAdapter.toJson(writer, value_.seatsRemaining)
        writer.endObject()
    }
}
