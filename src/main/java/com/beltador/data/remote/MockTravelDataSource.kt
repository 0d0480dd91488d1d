/*
 * Builds flights, hotels and cars from a search request without any network call. Each generator
 * seeds a Random from the CRC32 of the request's cache key. Flights and hotels also seed a second
 * Random from the route or the city, so traits of a place stay put when only the dates change.
 * parsePlace turns free-text places into a city and a three-letter code, clock formats minutes as
 * HH:mm, and hashOf gives the id prefix. Every value depends on how many draws came before it, so
 * adding, removing or reordering any next call changes the results for every request.
 */
package com.beltador.data.remote

import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Car
import com.beltador.domain.model.CarCategory
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.Flight
import com.beltador.domain.model.FlightSearchRequest
import com.beltador.domain.model.Hotel
import com.beltador.domain.model.HotelRoom
import com.beltador.domain.model.HotelSearchRequest
import com.beltador.domain.model.Transmission
import java.util.Locale
import java.util.zip.CRC32
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * The app's own travel data: results are generated from the request alone, seeded by its cache key,
 * so equal requests give the same list with the same ids, and ids name the request they came from.
 * All prices are in EUR.
 */
object MockTravelDataSource {

    /**
     * Keys are lowercase city names, matched after lowercasing; reverse lookups by code take the
     * first entry with that value.
     */
    private val knownAirports = mapOf(
        "madrid" to "MAD", "barcelona" to "BCN", "paris" to "CDG", "london" to "LHR",
        "new york" to "JFK", "rome" to "FCO", "berlin" to "BER", "amsterdam" to "AMS",
        "lisbon" to "LIS", "frankfurt" to "FRA", "dubai" to "DXB", "tokyo" to "HND",
        "istanbul" to "IST", "munich" to "MUC", "milan" to "MXP", "vienna" to "VIE"
    )
    /**
     * Name and code pairs; flights take them in turn from a random offset, so neighbouring flights
     * get neighbouring airlines.
     */
    private val airlines = listOf(
        "Iberia" to "IB", "Air France" to "AF", "Lufthansa" to "LH",
        "KLM" to "KL", "British Airways" to "BA", "Vueling" to "VY"
    )
    /**
     * Candidate stop airports; the route's own endpoints are removed before stops are picked.
     */
    private val hubs = listOf("FRA", "AMS", "CDG", "LHR", "MUC", "IST", "LIS", "ZRH")
    private val aircraft = listOf("Airbus A320neo", "Airbus A350", "Boeing 737-800", "Boeing 787-9", "Embraer E195")
    private val hotelAmenities = listOf("Free WiFi", "Pool", "Spa", "Breakfast", "Parking", "Gym", "Restaurant", "Bar")
    private val hotelNames = listOf(
        "Grand Hotel %s", "Hotel Central %s", "%s Boutique Suites", "The %s Palace", "Riverside Inn %s",
        "%s Budget Stay", "Hostal Plaza %s", "%s Garden Resort", "Skyline Tower %s", "Old Town Lodge %s"
    )
    private val hotelRatings = listOf(2.8, 3.3, 3.8, 4.1, 4.4, 4.6, 4.9)
    private val neighborhoods = listOf("City Centre", "Old Town", "Riverside", "Business District", "Museum Quarter", "Airport District")
    private val rentalCompanies = listOf("Hertz", "Avis", "Europcar", "Sixt", "Enterprise")

    /**
     * basePrice is the daily price before the random factor, and minAge is compared with the
     * request's driver age.
     */
    private class CarModel(
        val name: String, val category: CarCategory, val seats: Int, val doors: Int,
        val transmission: Transmission, val fuel: String, val basePrice: Double, val minAge: Int
    )

    /**
     * List order sets each car's id suffix and its company in the rotation; for example, model 0
     * with company offset 2 gets Europcar.
     */
    private val carModels = listOf(
        CarModel("Fiat 500", CarCategory.COMPACT, 4, 3, Transmission.MANUAL, "Petrol", 28.0, 18),
        CarModel("Volkswagen Polo", CarCategory.COMPACT, 5, 5, Transmission.AUTOMATIC, "Petrol", 34.0, 19),
        CarModel("Skoda Octavia", CarCategory.SEDAN, 5, 4, Transmission.MANUAL, "Diesel", 42.0, 21),
        CarModel("Toyota Corolla", CarCategory.SEDAN, 5, 4, Transmission.AUTOMATIC, "Hybrid", 47.0, 21),
        CarModel("Nissan Qashqai", CarCategory.SUV, 5, 5, Transmission.MANUAL, "Diesel", 55.0, 23),
        CarModel("Jeep Compass", CarCategory.SUV, 5, 5, Transmission.AUTOMATIC, "Petrol", 62.0, 23),
        CarModel("BMW 5 Series", CarCategory.LUXURY, 5, 4, Transmission.AUTOMATIC, "Diesel", 98.0, 25),
        CarModel("Mercedes-Benz E-Class", CarCategory.LUXURY, 5, 4, Transmission.AUTOMATIC, "Petrol", 110.0, 27),
        CarModel("Renault Zoe", CarCategory.ELECTRIC, 5, 5, Transmission.AUTOMATIC, "Electric", 39.0, 21),
        CarModel("Tesla Model 3", CarCategory.ELECTRIC, 5, 4, Transmission.AUTOMATIC, "Electric", 79.0, 25)
    )
    private val carFeatures = listOf("Air conditioning", "Bluetooth", "GPS", "Cruise control", "Apple CarPlay", "Parking sensors", "Heated seats")

    /**
     * Always returns twelve flights, one per stopPattern entry: five nonstop, five with one stop
     * and two with two stops.
     */
    fun generateFlights(request: FlightSearchRequest): List<Flight> {
        val key = request.toCacheKey()
        val random = Random(seedOf(key))
        val (originCity, originCode) = parsePlace(request.origin)
        val (destinationCity, destinationCode) = parsePlace(request.destination)
        // Distance-like figures depend on the route only, so a route keeps its scale across dates.
        val route = Random(seedOf("$originCode-$destinationCode"))
        // A route draw k from 0 to 13 gives 55 to 445 minutes; k = 2 gives 115 minutes and a base
        // price of 45 + 51.75 = 96.75.
        val directMinutes = 55 + route.nextInt(0, 14) * 30
        val routeBasePrice = 45.0 + directMinutes * 0.45
        val cabinFactor = when (request.cabinClass) {
            CabinClass.ECONOMY -> 1.0
            CabinClass.PREMIUM_ECONOMY -> 1.6
            CabinClass.BUSINESS -> 3.2
            CabinClass.FIRST -> 5.5
        }
        // At most two of the eight hubs are removed, leaving at least six, which is enough for any
        // two-stop pick.
        val stopHubs = hubs.filter { it != originCode && it != destinationCode }
        val stopPattern = listOf(0, 1, 0, 2, 1, 0, 1, 2, 0, 1, 0, 1)
        val airlineOffset = random.nextInt(airlines.size)
        return stopPattern.mapIndexed { i, stops ->
            val (airline, airlineCode) = airlines[(airlineOffset + i) % airlines.size]
            // The full hub list is shuffled whatever stops is, so every flight consumes the same
            // draws here.
            val stopAirports = stopHubs.shuffled(random).take(stops)
            // Each stop adds 60 to 170 minutes, and each flight gets 0 to 15 more minutes.
            val duration = directMinutes + stops * (60 + random.nextInt(0, 12) * 10) + random.nextInt(0, 4) * 5
            // Departures start at 05:00 and move 75 minutes per index plus up to 55 minutes of
            // jitter; flight 11 leaves between 18:45 and 19:40.
            val departure = (5 * 60 + i * 75 + random.nextInt(0, 12) * 5) % (24 * 60)
            // A nonstop flight costs 25% more than a one-stop flight, and two stops cost 15% less.
            val stopFactor = when (stops) { 0 -> 1.25; 1 -> 1.0; else -> 0.85 }
            // The last factor spans 0.8 to 1.25; with base 96.75, economy, nonstop and a factor of
            // 1.0, the price is 120.94, rounded to 121.
            val price = routeBasePrice * cabinFactor * stopFactor * (0.8 + random.nextDouble() * 0.45)
            // Only economy draws nextBoolean for baggage, because the || short-circuits for other
            // cabins; flight numbers run from 100 to 9099 and seats from 1 to 9.
            Flight(
                id = "FL-${hashOf(key)}-$i",
                airline = airline,
                airlineCode = airlineCode,
                flightNumber = "$airlineCode${100 + random.nextInt(9000)}",
                originCode = originCode,
                originCity = originCity,
                destinationCode = destinationCode,
                destinationCity = destinationCity,
                departureTime = clock(departure),
                arrivalTime = clock(departure + duration),
                departureDate = request.departureDate,
                durationMinutes = duration,
                stops = stops,
                stopAirports = stopAirports,
                basePriceEur = price.roundToInt().toDouble(),
                cabinClass = request.cabinClass,
                baggageIncluded = request.cabinClass != CabinClass.ECONOMY || random.nextBoolean(),
                aircraft = aircraft[random.nextInt(aircraft.size)],
                seatsRemaining = 1 + random.nextInt(9)
            )
        }
    }

    /**
     * Always returns ten hotels, one per name pattern, each filled in with the parsed city.
     */
    fun generateHotels(request: HotelSearchRequest): List<Hotel> {
        val key = request.toCacheKey()
        val random = Random(seedOf(key))
        // "Tokyo, Japan" names the city Tokyo.
        val city = parsePlace(request.destination.substringBefore(',')).first
        // Names, ratings and amenities belong to the place; prices move with dates and party size.
        val place = Random(seedOf(city.lowercase()))
        // Ceiling division: 5 guests in 2 rooms gives (5 + 1) / 2 = 3 per room.
        val guestsPerRoom = (request.guests + request.rooms - 1) / request.rooms.coerceAtLeast(1)
        // Drawn from the place generator, so a city keeps its rating assignment across dates and
        // guest counts.
        val ratingOffset = place.nextInt(hotelRatings.size)
        return hotelNames.mapIndexed { i, pattern ->
            // Ten hotels over seven ratings: every rating band is present and some hotels tie.
            val rating = hotelRatings[(i + ratingOffset) % hotelRatings.size]
            // For example, an offset of 2 gives hotel 0 a 3.8 rating and 4 stars; 4.6 and 4.9 give
            // 5 stars, and 2.8 and 3.3 give 3.
            val stars = if (rating >= 4.5) 5 else if (rating >= 3.8) 4 else 3
            // && binds tighter than ||, so amenity 0 is kept without a draw unless i % 5 == 4.
            // Other amenities need place.nextInt(10) below stars, plus 1 for odd indices; a 4-star
            // hotel keeps Pool on draws 0 to 4.
            val amenities = hotelAmenities.filterIndexed { a, _ -> a == 0 && i % 5 != 4 || place.nextInt(10) < stars + a % 2 }
            // The place part is 35 + 11·stars² + a draw from 0 to 59, scaled by 0.85 to 1.2 from
            // the request; 4 stars with a draw of 20 and a factor of 1.0 gives 231.
            val nightly = (35.0 + stars * stars * 11 + place.nextInt(60)) * (0.85 + random.nextDouble() * 0.35)
            // Only rooms that fit the party are offered; the hotel's price is the cheapest of them.
            val rooms = listOf(
                HotelRoom("Standard Room", "Cosy room with city view", 2, "Double bed", nightly.roundToInt().toDouble()),
                HotelRoom("Deluxe Room", "Larger room with seating area", 2, "King bed", (nightly * 1.35).roundToInt().toDouble()),
                HotelRoom("Family Suite", "Two connected rooms for families", 4, "King bed + 2 singles", (nightly * 1.9).roundToInt().toDouble())
            ).filter { it.capacity >= guestsPerRoom }.ifEmpty {
                // Used only when guestsPerRoom exceeds 4; 6 guests per room cost 6 × 0.6 = 3.6
                // times nightly.
                listOf(HotelRoom("Group Suite", "Suite for larger groups", guestsPerRoom, "Several beds", (nightly * guestsPerRoom * 0.6).roundToInt().toDouble()))
            }
            // Image URLs are seeded by this id, so a hotel shows the same pictures for the same
            // request.
            val id = "HT-${hashOf(key)}-$i"
            // Shifts by i plus a fresh place draw, wrapped into the six neighbourhoods.
            val neighborhood = neighborhoods[(i + place.nextInt(neighborhoods.size)) % neighborhoods.size]
            Hotel(
                id = id,
                name = pattern.format(city),
                city = city,
                neighborhood = neighborhood,
                rating = rating,
                reviewCount = 40 + place.nextInt(2500),
                pricePerNightEur = rooms.first().pricePerNightEur,
                imageUrl = "https://picsum.photos/seed/$id/800/600",
                galleryImages = (1..3).map { "https://picsum.photos/seed/$id-$it/800/600" },
                amenities = amenities.ifEmpty { listOf("Free WiFi") },
                rooms = rooms,
                description = "A $stars-star stay in ${city}'s ${neighborhood.lowercase()}, " +
                    "${request.checkInDate} to ${request.checkOutDate}.",
                checkInTime = listOf("14:00", "15:00", "16:00")[i % 3],
                checkOutTime = listOf("11:00", "12:00", "10:00")[i % 3],
                freeCancellation = random.nextInt(4) != 0
            )
        }
    }

    /** Cars whose minimum age exceeds the request's driver age are left out. */
    fun generateCars(request: CarSearchRequest): List<Car> {
        val key = request.toCacheKey()
        val random = Random(seedOf(key))
        // Companies rotate from this offset across all ten models, before any are filtered out.
        val companyOffset = random.nextInt(rentalCompanies.size)
        // All ten models are built before the age filter, so draws and id suffixes do not shift; a
        // driver age of 20 keeps only indices 0 and 1.
        return carModels.mapIndexed { i, model ->
            val company = rentalCompanies[(companyOffset + i) % rentalCompanies.size]
            val id = "CR-${hashOf(key)}-$i"
            // Prices span 0.8 to 1.3 times basePrice. Each feature is kept on 2 of 3 draws and the
            // list is cut to 2 + i % 4 items, but all seven draws happen whatever the cut.
            Car(
                id = id,
                name = model.name,
                category = model.category,
                seats = model.seats,
                doors = model.doors,
                transmission = model.transmission,
                fuelType = model.fuel,
                rentalCompany = company,
                pricePerDayEur = (model.basePrice * (0.8 + random.nextDouble() * 0.5)).roundToInt().toDouble(),
                imageUrl = "https://picsum.photos/seed/$id/800/600",
                features = carFeatures.filter { random.nextInt(3) != 0 }.take(2 + i % 4),
                mileagePolicy = if (random.nextInt(3) == 0) "250 km/day" else "Unlimited Mileage",
                freeCancellation = random.nextInt(4) != 0,
                minAgeRequired = model.minAge
            )
        }.filter { it.minAgeRequired <= request.driverAge }
    }

    /** "Madrid (MAD)" gives ("Madrid", "MAD"); a plain name or a bare code is looked up, else abbreviated. */
    private fun parsePlace(input: String): Pair<String, String> {
        val text = input.trim()
        // The lazy city group leaves the code as the last three letters in parentheses; "(jfk)"
        // gives code JFK and, since the name is blank, the city New York from cityOf.
        Regex("""^(.*?)\s*\(([A-Za-z]{3})\)$""").find(text)?.let { match ->
            val code = match.groupValues[2].uppercase()
            return titleCase(match.groupValues[1]).ifBlank { cityOf(code) } to code
        }
        // A bare three-letter input resolves by code when the code is known, so "bcn" gives
        // ("Barcelona", "BCN"); an unknown one like "abc" falls through and is treated as a city
        // name.
        if (Regex("^[A-Za-z]{3}$").matches(text)) {
            val code = text.uppercase()
            knownAirports.entries.firstOrNull { it.value == code }?.let { return titleCase(it.key) to code }
        }
        // Known names use their code; others take their first three letters, padded with X, so
        // "Sevilla" gives SEV and "Ay" gives AYX.
        val city = titleCase(text)
        val code = knownAirports[city.lowercase()]
            ?: city.filter { it.isLetter() }.uppercase().take(3).padEnd(3, 'X')
        return city to code
    }

    /**
     * Falls back to the code itself when no known airport has it.
     */
    private fun cityOf(code: String): String =
        knownAirports.entries.firstOrNull { it.value == code }?.let { titleCase(it.key) } ?: code

    /**
     * Collapses whitespace and capitalises each word, so " new   YORK" gives "New York".
     */
    private fun titleCase(text: String): String =
        text.trim().split(Regex("\\s+")).joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.uppercase() } }

    /**
     * Wraps past midnight: 1500 minutes formats as 01:00.
     */
    private fun clock(minutes: Int): String {
        val m = minutes % (24 * 60)
        return "%02d:%02d".format(Locale.US, m / 60, m % 60)
    }

    /**
     * CRC32 of the text's bytes, narrowed to its low 32 bits; equal text gives an equal seed on
     * every run.
     */
    private fun seedOf(text: String): Int = CRC32().apply { update(text.toByteArray()) }.value.toInt()

    /**
     * Formats the signed seed as eight hex digits, negative seeds included, to give the id
     * prefixes.
     */
    private fun hashOf(text: String): String = "%08x".format(Locale.US, seedOf(text))
}
