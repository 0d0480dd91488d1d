/*
 * Renders hotel search results from a HotelViewModel and sends the user's choices back to it. The
 * screen collects the view model's flows and switches its body on the HotelResultsUiState.
 * Sort-chip taps, favorite toggles and filter edits become view-model calls, while card taps leave
 * through onHotelClick. A remembered flag opens the filter dialog, which takes its price bounds
 * and amenity list from the current Success state and closes itself after Apply or Reset.
 * HotelCard and CenterMessage only render what they are given and hold no state.
 */
package com.beltador.presentation.hotels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.Currency
import com.beltador.domain.model.Hotel
import com.beltador.domain.model.HotelFilter
import com.beltador.domain.model.HotelSortOption
import com.beltador.presentation.theme.TravelAmber

/**
 * Minimum-rating steps offered as chips after "Any". Each value shows in the chip label (for
 * example "3.5+") and in its test tag ("filter_rating_3.5"), and the chosen one is passed
 * unchanged as HotelFilter.minRating.
 */
private val ratingOptions = listOf(3.0, 3.5, 4.0, 4.5)

/**
 * Hotel results: count, sort chips, a filter dialog on price, rating and amenities, and one card
 * per hotel with its nightly price and a favorite toggle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HotelResultsScreen(
    viewModel: HotelViewModel,
    currency: Currency,
    onBackClick: () -> Unit,
    onHotelClick: (String) -> Unit
) {
    // Every emission from these flows recomposes the screen. uiState drives the body, and the
    // other four feed the sort chips, the empty-state reset, the favorite icons and the title.
    val uiState by viewModel.uiState.collectAsState()
    val currentSort by viewModel.currentSort.collectAsState()
    val currentFilter by viewModel.currentFilter.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    val lastRequest by viewModel.lastSearchRequest.collectAsState()
    // Plain remember, so the open flag does not survive activity recreation.
    var showFilter by remember { mutableStateOf(false) }
    // The filter takes its price bounds and amenities from the shown results; when a filter
    // leaves no hotel, the Empty state offers a reset instead.
    val success = uiState as? HotelResultsUiState.Success

    Scaffold(topBar = {
        TopAppBar(
            title = {
                Column {
                    // Falls back to plain "Hotels" when lastRequest or its destination is null; a
                    // destination of "Rome" gives "Hotels in Rome".
                    Text(lastRequest?.destination?.let { "Hotels in $it" } ?: "Hotels", fontWeight = FontWeight.Bold)
                    if (success != null) {
                        // Shows the size of the rendered list against resultsCount, so 8 listed
                        // hotels with a resultsCount of 20 read "8 of 20 hotels".
                        Text(
                            "${success.hotels.size} of ${success.resultsCount} hotels",
                            modifier = Modifier.testTag("hotel_results_count"),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            },
            navigationIcon = {
                IconButton(onClick = onBackClick, modifier = Modifier.testTag("hotel_results_back")) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            actions = {
                IconButton(onClick = { showFilter = true }, enabled = success != null, modifier = Modifier.testTag("filter_button")) {
                    Icon(Icons.Default.FilterList, contentDescription = "Filter")
                }
            }
        )
    }) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One chip per HotelSortOption entry, in declaration order, tagged by the enum
                // name. Only the chip equal to currentSort is selected.
                HotelSortOption.entries.forEach { option ->
                    FilterChip(
                        selected = option == currentSort,
                        onClick = { viewModel.setSortOption(option) },
                        label = { Text(option.displayName) },
                        modifier = Modifier.testTag("sort_${option.name}")
                    )
                }
            }
            // Binding state here smart-casts it in each branch, so Empty, Error and Success can
            // read their own fields.
            when (val state = uiState) {
                HotelResultsUiState.Idle -> CenterMessage("Search for a destination to see hotels.", "hotel_results_idle")
                HotelResultsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.testTag("hotel_results_loading"))
                }
                is HotelResultsUiState.Empty -> CenterMessage(state.message, "hotel_results_empty") {
                    // The reset button appears only when the active filter differs from a default
                    // HotelFilter(), so an empty result with no filter applied shows just the
                    // message.
                    if (currentFilter != HotelFilter()) {
                        OutlinedButton(onClick = { viewModel.resetFilters() }, modifier = Modifier.testTag("empty_reset_filters")) {
                            Text("Reset filters")
                        }
                    }
                }
                is HotelResultsUiState.Error -> CenterMessage(state.message, "hotel_results_error")
                is HotelResultsUiState.Success -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Hotel ids are the lazy-list keys, so item state follows a hotel when
                    // re-sorting moves it. LazyColumn rejects a key used twice, so ids must be
                    // unique within one list.
                    items(state.hotels, key = { it.id }) { hotel ->
                        HotelCard(
                            hotel = hotel,
                            currency = currency,
                            isFavorite = hotel.id in favoriteIds,
                            onFavoriteClick = { viewModel.toggleFavorite(hotel) },
                            onClick = { onHotelClick(hotel.id) }
                        )
                    }
                }
            }
        }
    }

    // The dialog exists only while both conditions hold, and leaving composition drops its
    // remembered edits, so each opening starts from currentFilter. showFilter is not cleared when
    // uiState leaves Success, so the dialog comes back once a Success state returns.
    if (showFilter && success != null) {
        HotelFilterDialog(
            filter = currentFilter,
            minPrice = success.globalMinPrice,
            maxPrice = success.globalMaxPrice,
            amenities = (success.hotels.flatMap { it.amenities } + currentFilter.selectedAmenities).distinct().sorted(),
            currency = currency,
            onApply = { viewModel.updateFilter(it); showFilter = false },
            onReset = { viewModel.resetFilters(); showFilter = false },
            onDismiss = { showFilter = false }
        )
    }
}

@Composable
private fun CenterMessage(message: String, tag: String, action: @Composable () -> Unit = {}) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, modifier = Modifier.testTag(tag), textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        action()
    }
}

@Composable
private fun HotelCard(hotel: Hotel, currency: Currency, isFavorite: Boolean, onFavoriteClick: () -> Unit, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("hotel_card_${hotel.id}"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(hotel.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("${hotel.neighborhood}, ${hotel.city}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                IconButton(onClick = onFavoriteClick, modifier = Modifier.testTag("favorite_button_${hotel.id}")) {
                    // A filled heart in the error color when the hotel is a favorite, an outline
                    // in the muted color otherwise. The content description flips too, so
                    // accessibility services announce the action a tap will take.
                    Icon(
                        imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                        tint = if (isFavorite) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Star, contentDescription = null, tint = TravelAmber)
                Text(" ${hotel.rating} (${hotel.reviewCount} reviews)", style = MaterialTheme.typography.bodyMedium)
            }
            // Shows at most the first three amenities, joined by bullets: [Wifi, Pool, Spa, Gym]
            // shows "Wifi • Pool • Spa". An empty list renders an empty line.
            Text(hotel.amenities.take(3).joinToString(" • "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // When there is no free cancellation, the empty string still takes weight 1f, so
                // the price stays pinned to the right edge.
                Text(
                    if (hotel.freeCancellation) "Free cancellation" else "",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(currency.format(hotel.pricePerNightEur), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text(" / night", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Edits a copy of the filter; Apply hands it to the view model. A price slider left at its bound
 * sets no limit, so the Float slider never cuts off the cheapest or dearest hotel. Two sliders
 * rather than a RangeSlider: a RangeSlider inside a dialog never settles under Robolectric.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun HotelFilterDialog(
    filter: HotelFilter,
    minPrice: Double,
    maxPrice: Double,
    amenities: List<String>,
    currency: Currency,
    onApply: (HotelFilter) -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit
) {
    val lo = minPrice.toFloat()
    // hi is raised to lo when maxPrice is below minPrice. This keeps lo..hi a valid range, because
    // coerceIn throws when its minimum exceeds its maximum.
    val hi = maxOf(maxPrice.toFloat(), lo)
    // The start positions come from the current filter, or from the bound when that limit is
    // unset, clamped into lo..hi. With lo 50, hi 300 and a stored maxPrice of 400, high starts at
    // 300. If that thumb is left there, Apply turns the limit into null.
    var low by remember { mutableStateOf((filter.minPrice?.toFloat() ?: lo).coerceIn(lo, hi)) }
    var high by remember { mutableStateOf((filter.maxPrice?.toFloat() ?: hi).coerceIn(lo, hi)) }
    var minRating by remember { mutableStateOf(filter.minRating) }
    var selected by remember { mutableStateOf(filter.selectedAmenities) }

    // Apply builds a new HotelFilter in which a thumb resting on its bound becomes null. With lo
    // 50 and hi 300, low at 50 and high at 180 give minPrice null and maxPrice 180.0. Reset calls
    // onReset without reading the local edits, and dismissing applies nothing.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Filter hotels") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    "Price per night: ${currency.format(low.toDouble())} – ${currency.format(high.toDouble())}",
                    fontWeight = FontWeight.SemiBold
                )
                // The thumbs never cross: low is capped at high and high is floored at low. With
                // high at 150, dragging low to 200 leaves low at 150. Both sliders are disabled
                // when hi equals lo, as when every listed hotel has the same price.
                Slider(
                    value = low,
                    onValueChange = { low = it.coerceAtMost(high) },
                    valueRange = lo..hi,
                    enabled = hi > lo,
                    modifier = Modifier.testTag("filter_min_price")
                )
                Slider(
                    value = high,
                    onValueChange = { high = it.coerceAtLeast(low) },
                    valueRange = lo..hi,
                    enabled = hi > lo,
                    modifier = Modifier.testTag("filter_max_price")
                )
                Text("Minimum rating", fontWeight = FontWeight.SemiBold)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Null means no minimum. The rating chips act as a single choice: a tap sets
                    // that value instead of toggling it, so "Any" is the only way back to no
                    // rating limit.
                    FilterChip(selected = minRating == null, onClick = { minRating = null }, label = { Text("Any") }, modifier = Modifier.testTag("filter_rating_any"))
                    ratingOptions.forEach { r ->
                        FilterChip(selected = minRating == r, onClick = { minRating = r }, label = { Text("$r+") }, modifier = Modifier.testTag("filter_rating_$r"))
                    }
                }
                Text("Amenities", fontWeight = FontWeight.SemiBold)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A tap removes the amenity if it is selected and adds it otherwise, so this
                    // chip never adds the same amenity twice.
                    amenities.forEach { amenity ->
                        FilterChip(
                            selected = amenity in selected,
                            onClick = { selected = if (amenity in selected) selected - amenity else selected + amenity },
                            label = { Text(amenity) },
                            modifier = Modifier.testTag("filter_amenity_$amenity")
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                onApply(
                    HotelFilter(
                        minPrice = low.takeIf { it > lo }?.toDouble(),
                        maxPrice = high.takeIf { it < hi }?.toDouble(),
                        minRating = minRating,
                        selectedAmenities = selected
                    )
                )
            }, modifier = Modifier.testTag("filter_apply")) { Text("Apply") }
        },
        dismissButton = {
            OutlinedButton(onClick = onReset, modifier = Modifier.testTag("filter_reset")) { Text("Reset") }
        }
    )
}
