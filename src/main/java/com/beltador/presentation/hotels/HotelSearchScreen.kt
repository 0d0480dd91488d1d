/*
 * Renders the hotel search form from the view model's formState and sends every edit back through
 * update calls, so the view model holds the only copy of the fields. Each edit passes the full set
 * of related values: the new one, plus the others read from the current form. The Search button
 * gives performSearch a callback that navigates, and the footer names the currency code used for
 * prices.
 */
package com.beltador.presentation.hotels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.Currency

/**
 * Hotel search form: destination, stay dates (yyyy-MM-dd), guests and rooms. Search validates in
 * the view model, which shows its message here and opens the results once they have arrived.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HotelSearchScreen(
    viewModel: HotelViewModel,
    currency: Currency,
    onNavigateToResults: () -> Unit
) {
    // Every field below reads from this snapshot, and each update comes back through the flow to
    // recompose the form.
    val form by viewModel.formState.collectAsState()

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Search Hotels", fontWeight = FontWeight.Bold) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
        )
    }) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A controlled field: its text comes only from formState, so a keystroke
                    // appears once the view model has stored it.
                    OutlinedTextField(
                        value = form.destination,
                        onValueChange = viewModel::updateDestination,
                        modifier = Modifier.fillMaxWidth().testTag("hotel_destination"),
                        label = { Text("Destination") },
                        leadingIcon = { Icon(Icons.Default.Hotel, contentDescription = null) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Dates are free text with no format check in this composable. Each field
                        // sends both dates, pairing its new text with the other date from the
                        // form, so typing in check-in calls updateDates(newText,
                        // form.checkOutDate).
                        OutlinedTextField(
                            value = form.checkInDate,
                            onValueChange = { viewModel.updateDates(it, form.checkOutDate) },
                            modifier = Modifier.weight(1f).testTag("hotel_check_in"),
                            label = { Text("Check-in") },
                            leadingIcon = { Icon(Icons.Default.CalendarToday, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp)
                        )
                        OutlinedTextField(
                            value = form.checkOutDate,
                            onValueChange = { viewModel.updateDates(form.checkInDate, it) },
                            modifier = Modifier.weight(1f).testTag("hotel_check_out"),
                            label = { Text("Check-out") },
                            leadingIcon = { Icon(Icons.Default.CalendarMonth, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp)
                        )
                    }
                    // The same pairing as the dates: changing guests keeps the current rooms and
                    // vice versa, so updateGuestsAndRooms always receives both counts.
                    CountStepper("Guests", form.guests, "hotel_guests") { viewModel.updateGuestsAndRooms(it, form.rooms) }
                    CountStepper("Rooms", form.rooms, "hotel_rooms") { viewModel.updateGuestsAndRooms(form.guests, it) }

                    // Null hides the error line entirely, so the layout takes no space for it
                    // until the view model sets a message.
                    form.validationErrorMessage?.let { message ->
                        Text(
                            text = message,
                            modifier = Modifier.testTag("hotel_error_message"),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    // Navigation does not happen here. The lambda is handed to performSearch,
                    // which decides whether and when to call it.
                    Button(
                        onClick = { viewModel.performSearch { onNavigateToResults() } },
                        modifier = Modifier.fillMaxWidth().height(52.dp).testTag("hotel_search_button"),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Icon(imageVector = Icons.Default.Search, contentDescription = null)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Search Hotels", fontWeight = FontWeight.Bold)
                    }
                }
            }
            // The footer reads only the currency code; amounts are formatted on the results
            // screen.
            Text(
                text = "Prices are shown per night in ${currency.code}.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** A label with minus/plus buttons; the count never goes below 1. */
@Composable
private fun CountStepper(label: String, value: Int, tag: String, onChange: (Int) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The button is disabled at 1 or below instead of clamping the value. From 2, one tap
        // sends 1 and the button then turns off.
        IconButton(onClick = { onChange(value - 1) }, enabled = value > 1, modifier = Modifier.testTag("${tag}_minus")) {
            Icon(Icons.Default.Remove, contentDescription = "Fewer $label")
        }
        Text("$value", modifier = Modifier.testTag("${tag}_count"), fontWeight = FontWeight.Bold)
        // There is no upper limit here. Each tap sends the displayed value plus one, and any cap
        // is up to the view model's update.
        IconButton(onClick = { onChange(value + 1) }, modifier = Modifier.testTag("${tag}_plus")) {
            Icon(Icons.Default.Add, contentDescription = "More $label")
        }
    }
}
