package com.beltador.presentation.home

/**
 * The three forms of the Home search card; title is the tab label.
 */
enum class SearchTab(val title: String) {
    FLIGHTS("Flights"),
    HOTELS("Hotels"),
    CARS("Cars")
}
