package com.beltador.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.FlightLand
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.Currency
import com.beltador.domain.model.RecentSearchItem
import com.beltador.domain.model.UserProfile
import com.beltador.presentation.cars.CarViewModel
import com.beltador.presentation.flights.FlightViewModel
import com.beltador.presentation.hotels.HotelViewModel

/** Trending destinations: city and country. */
private val trendingDestinations = listOf(
    "Paris" to "France",
    "Rome" to "Italy",
    "Tokyo" to "Japan",
    "Barcelona" to "Spain"
)

/**
 * Home: the top bar, the search card with one form per SearchTab, the promo row, recent searches
 * and trending destinations. Each search button validates through its view model and navigates
 * only once results arrive.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    flightViewModel: FlightViewModel,
    hotelViewModel: HotelViewModel,
    carViewModel: CarViewModel,
    recentSearches: List<RecentSearchItem>,
    currency: Currency,
    userProfile: UserProfile,
    onNavigateToFlightSearch: () -> Unit,
    onNavigateToHotelSearch: () -> Unit,
    onNavigateToCarSearch: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onSelectRecentSearch: (RecentSearchItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val selectedTabState = rememberSaveable { mutableStateOf(SearchTab.FLIGHTS) }
    Scaffold(modifier = modifier, topBar = {
        TopAppBar(
            title = HomeScreenLambdas.appTitle,
            actions = {
                Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center, content = { HomeScreenLambdas.notificationsIcon() })
                Box(
                    modifier = Modifier.padding(horizontal = 4.dp).size(36.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary)
                        .clickable(onClick = onNavigateToProfile).testTag("home_profile_avatar"),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = userProfile.initials, color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
                }
                IconButton(onClick = onNavigateToSettings, modifier = Modifier.testTag("home_settings_button")) {
                    Icon(imageVector = Icons.Outlined.Settings, contentDescription = "Settings")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
        )
    }) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding).testTag("home_list"),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                SearchCard(selectedTabState, flightViewModel, hotelViewModel, carViewModel, onNavigateToFlightSearch, onNavigateToHotelSearch, onNavigateToCarSearch)
            }
            item(content = HomeScreenLambdas.promoRow)
            if (recentSearches.isNotEmpty()) {
                item(content = HomeScreenLambdas.recentSearchesHeader)
                item {
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(recentSearches) { search ->
                            Card(
                                onClick = RecentSearchClick(onSelectRecentSearch, search),
                                modifier = Modifier.width(220.dp).testTag("recent_search_${search.id}"),
                                shape = RoundedCornerShape(16.dp)
                            ) {
                                RecentSearchDetails(search)
                            }
                        }
                    }
                }
            }
            item(content = HomeScreenLambdas.trendingDestinationsHeader)
            items(trendingDestinations) { (city, country) ->
                TrendingCard(city, country, UseDestinationClick(hotelViewModel, city, country, selectedTabState))
            }
            item(content = HomeScreenLambdas.bottomSpacer)
        }
    }
}

@Composable
private fun SearchCard(
    selectedTab: MutableState<SearchTab>,
    flightViewModel: FlightViewModel,
    hotelViewModel: HotelViewModel,
    carViewModel: CarViewModel,
    onNavigateToFlightSearch: () -> Unit,
    onNavigateToHotelSearch: () -> Unit,
    onNavigateToCarSearch: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        TabRow(selectedTabIndex = selectedTab.value.ordinal, divider = HomeScreenLambdas.noTabDivider) {
            SearchTab.entries.forEach { tab ->
                Tab(
                    selected = selectedTab.value == tab,
                    onClick = { selectedTab.value = tab },
                    text = { Text(tab.title) },
                    icon = {
                        val icon = when (tab) {
                            SearchTab.FLIGHTS -> Icons.Default.Flight
                            SearchTab.HOTELS -> Icons.Default.Hotel
                            SearchTab.CARS -> Icons.Default.DirectionsCar
                        }
                        Icon(imageVector = icon, contentDescription = null)
                    },
                    modifier = Modifier.testTag("home_tab_${tab.name.lowercase()}")
                )
            }
        }
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            when (selectedTab.value) {
                SearchTab.FLIGHTS -> {
                    val form by flightViewModel.formState.collectAsState()
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            TextInput(form.origin, flightViewModel::updateOrigin, "From", Icons.Default.FlightTakeoff, "home_flight_origin")
                            TextInput(form.destination, flightViewModel::updateDestination, "To", Icons.Default.FlightLand, "home_flight_destination")
                        }
                        IconButton(onClick = flightViewModel::swapLocations, modifier = Modifier.testTag("home_flight_swap")) {
                            Icon(imageVector = Icons.Default.SwapVert, contentDescription = "Swap origin and destination")
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DateInput(form.departureDate, flightViewModel::updateDepartureDate, HomeScreenLambdas.departureLabel, HomeScreenLambdas.departureIcon, "home_flight_departure")
                        if (form.isRoundTrip) {
                            DateInput(form.returnDate.orEmpty(), flightViewModel::updateReturnDate, HomeScreenLambdas.flightReturnLabel, HomeScreenLambdas.flightReturnIcon, "home_flight_return")
                        }
                    }
                    ErrorMessage(form.errorMessage)
                    SearchButton({ flightViewModel.performSearch { onNavigateToFlightSearch() } }, "home_search_flights_button", HomeScreenLambdas.searchFlightsButtonContent)
                }
                SearchTab.HOTELS -> {
                    val form by hotelViewModel.formState.collectAsState()
                    TextInput(form.destination, hotelViewModel::updateDestination, "Destination", Icons.Default.LocationOn, "home_hotel_destination")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DateInput(form.checkInDate, { hotelViewModel.updateDates(it, form.checkOutDate) }, HomeScreenLambdas.checkInLabel, HomeScreenLambdas.checkInIcon, "home_hotel_check_in")
                        DateInput(form.checkOutDate, { hotelViewModel.updateDates(form.checkInDate, it) }, HomeScreenLambdas.checkOutLabel, HomeScreenLambdas.checkOutIcon, "home_hotel_check_out")
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        NumberInput(form.guests, { hotelViewModel.updateGuestsAndRooms(it, form.rooms) }, "Guests", "home_hotel_guests")
                        NumberInput(form.rooms, { hotelViewModel.updateGuestsAndRooms(form.guests, it) }, "Rooms", "home_hotel_rooms")
                    }
                    ErrorMessage(form.validationErrorMessage)
                    SearchButton({ hotelViewModel.performSearch { onNavigateToHotelSearch() } }, "home_search_hotels_button", HomeScreenLambdas.searchHotelsButtonContent)
                }
                SearchTab.CARS -> {
                    val form by carViewModel.formState.collectAsState()
                    TextInput(form.pickupLocation, carViewModel::updatePickupLocation, "Pick-up location", Icons.Default.LocationOn, "home_car_pickup")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DateInput(form.pickupDate, { carViewModel.updateDates(it, form.returnDate) }, HomeScreenLambdas.pickupDateLabel, HomeScreenLambdas.pickupDateIcon, "home_car_pickup_date")
                        DateInput(form.returnDate, { carViewModel.updateDates(form.pickupDate, it) }, HomeScreenLambdas.carReturnLabel, HomeScreenLambdas.carReturnIcon, "home_car_return_date")
                    }
                    NumberInput(form.driverAge, carViewModel::updateDriverAge, "Driver age", "home_car_driver_age")
                    ErrorMessage(form.errorMessage)
                    SearchButton({ carViewModel.performSearch { onNavigateToCarSearch() } }, "home_search_cars_button", HomeScreenLambdas.searchCarsButtonContent)
                }
            }
        }
    }
}

@Composable
private fun TextInput(value: String, onValueChange: (String) -> Unit, label: String, icon: ImageVector, tag: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(label) },
        leadingIcon = { Icon(imageVector = icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}

/** A yyyy-MM-dd date typed as text; the view model's validator checks it on search. */
@Composable
private fun RowScope.DateInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    icon: @Composable () -> Unit,
    tag: String
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.weight(1f).testTag(tag),
        label = label,
        leadingIcon = icon,
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}

/** Digits only; an emptied field counts as 0 so the validator reports it. */
@Composable
private fun NumberInput(value: Int, onValueChange: (Int) -> Unit, label: String, tag: String) {
    OutlinedTextField(
        value = value.toString(),
        onValueChange = { text -> onValueChange(text.filter(Char::isDigit).take(3).toIntOrNull() ?: 0) },
        modifier = Modifier.width(140.dp).testTag(tag),
        label = { Text(label) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}

@Composable
private fun ErrorMessage(message: String?) {
    if (message != null) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.testTag("home_error_message")
        )
    }
}

@Composable
private fun SearchButton(onClick: () -> Unit, tag: String, content: @Composable RowScope.() -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp).testTag(tag),
        shape = RoundedCornerShape(14.dp),
        content = content
    )
}

@Composable
private fun TrendingCard(city: String, country: String, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("trending_$city"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Default.Place, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = city, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(text = country, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * A promotional card: the accent colours the badge, the title and subtitle sit on the card colour.
 */
@Composable
internal fun PromoCard(title: String, subtitle: String, color: Color, accent: Color, badge: String) {
    Card(
        modifier = Modifier.width(280.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = color)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Surface(shape = RoundedCornerShape(8.dp), color = accent) {
                Text(text = badge, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = color, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = title, color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = subtitle, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
        }
    }
}
