/*
 * Maps each navigation destination to its route string; the three details objects also build
 * concrete routes.
 */
package com.beltador.presentation.navigation

/**
 * Navigation destinations. The details routes carry the id argument the graph reads.
 */
sealed class Screen(val route: String) {
    object Home : Screen("home")
    object FlightSearch : Screen("flight_search")
    object FlightResults : Screen("flight_results")
    object FlightDetails : Screen("flight_details/{flightId}") {
        /**
         * Inserts the id into the pattern as given, so createRoute("abc") yields
         * "flight_details/abc". The id is not encoded, so a slash inside it would add a path
         * segment; the hotel and car builders behave the same way.
         */
        fun createRoute(flightId: String) = "flight_details/$flightId"
    }
    object HotelSearch : Screen("hotel_search")
    object HotelResults : Screen("hotel_results")
    object HotelDetails : Screen("hotel_details/{hotelId}") {
        fun createRoute(hotelId: String) = "hotel_details/$hotelId"
    }
    object CarSearch : Screen("car_search")
    object CarResults : Screen("car_results")
    object CarDetails : Screen("car_details/{carId}") {
        fun createRoute(carId: String) = "car_details/$carId"
    }
    object Favorites : Screen("favorites")
    object Profile : Screen("profile")
    object Login : Screen("login")
    object Register : Screen("register")
    object CheckEmail : Screen("check_email")
    object Settings : Screen("settings")
}
