/*
 * Lists the favorites filter tabs, each carrying its display title.
 */
package com.beltador.presentation.favorites

enum class FavoriteTab(val title: String) {
    ALL("All"),
    FLIGHTS("Flights"),
    HOTELS("Hotels"),
    CARS("Cars")
}
