/*
 * Fills the hotel search destination as "city, country" (for example "Paris, France"), then
 * switches the selected search tab to hotels.
 */
package com.beltador.presentation.home

import androidx.compose.runtime.MutableState

import com.beltador.presentation.hotels.HotelViewModel

internal class UseDestinationClick(
    private val hotelViewModel: HotelViewModel,
    private val city: String,
    private val country: String,
    private val selectedTab: MutableState<SearchTab>
) : Function0<Unit> {
    override fun invoke() {
        hotelViewModel.updateDestination("$city, $country")
        selectedTab.value = SearchTab.HOTELS
    }
}
