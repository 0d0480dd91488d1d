/*
 * Describes the bottom navigation tabs as plain data. Each route is taken from a Screen object, so
 * tab routes match the strings the navigation graph uses.
 */
package com.beltador.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Hotel
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tab of the bottom bar: the filled icon marks the selected tab.
 */
data class BottomNavItem(
    val route: String,
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    companion object {
        /**
         * List order is tab order. These five tabs cover Home, Flights, Hotels, Favorites and
         * Profile; the other Screen destinations, such as results and details, have no tab.
         */
        val items = listOf(
            BottomNavItem(Screen.Home.route, "Home", Icons.Filled.Home, Icons.Outlined.Home),
            BottomNavItem(Screen.FlightSearch.route, "Flights", Icons.Filled.Flight, Icons.Outlined.Flight),
            BottomNavItem(Screen.HotelSearch.route, "Hotels", Icons.Filled.Hotel, Icons.Outlined.Hotel),
            BottomNavItem(Screen.Favorites.route, "Favorites", Icons.Filled.Favorite, Icons.Outlined.FavoriteBorder),
            BottomNavItem(Screen.Profile.route, "Profile", Icons.Filled.Person, Icons.Outlined.Person)
        )
    }
}
