package com.beltador.presentation.flights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.BookingItem
import com.beltador.domain.model.Currency
import com.beltador.domain.model.Flight
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.UserProfile
import com.beltador.presentation.components.RegistrationDialog
import com.beltador.presentation.theme.TravelAmber
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

/**
 * Details of one flight with favorite and booking. A guest registers first; the booking is
 * recorded once registration has finished.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FlightDetailsScreen(
    flightId: String,
    viewModel: FlightViewModel,
    userProfile: UserProfile,
    onRegisterUser: (String, String, String, String, () -> Unit) -> Unit,
    onConfirmBooking: (BookingItem) -> Unit,
    currency: Currency,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val selectedFlight by viewModel.selectedFlight.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    // A flight left over from an earlier details screen doesn't count as this one.
    val flight = selectedFlight?.takeIf { it.id == flightId }
    var loadFinished by remember(flightId) { mutableStateOf(false) }
    var showRegistration by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }
    var isBooked by remember(flightId) { mutableStateOf(false) }

    // loadFlightDetails reports nothing back, so the screen waits a while for the flight to
    // arrive before it says it was not found.
    LaunchedEffect(flightId) {
        viewModel.loadFlightDetails(flightId)
        withTimeoutOrNull(3_000) { viewModel.selectedFlight.first { it?.id == flightId } }
        loadFinished = true
    }

    fun book(f: Flight) {
        onConfirmBooking(
            BookingItem(
                id = "FLT-" + UUID.randomUUID(),
                type = ItemType.FLIGHT,
                title = "${f.airline} ${f.flightNumber}",
                subtitle = "${f.originCity} (${f.originCode}) → ${f.destinationCity} (${f.destinationCode})",
                details = "${f.departureDate} • ${f.departureTime}–${f.arrivalTime} • ${f.cabinClass.displayName}",
                priceEur = f.basePriceEur
            )
        )
        isBooked = true
    }

    Scaffold(modifier = modifier, topBar = {
        TopAppBar(title = { Text("Flight details", fontWeight = FontWeight.Bold) }, navigationIcon = {
            IconButton(onClick = onBackClick, modifier = Modifier.testTag("details_back_button")) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }, actions = {
            if (flight != null) {
                val isFavorite = flight.id in favoriteIds
                IconButton(onClick = { viewModel.toggleFavorite(flight) }, modifier = Modifier.testTag("favorite_button")) {
                    Icon(if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                        tint = if (isFavorite) TravelAmber else MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        })
    }) { innerPadding ->
        if (flight == null) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                if (loadFinished) {
                    Text("Flight not found.", modifier = Modifier.testTag("flight_not_found"))
                } else {
                    CircularProgressIndicator()
                }
            }
        } else Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("${flight.airline} • ${flight.flightNumber}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Card(shape = RoundedCornerShape(16.dp)) {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    DetailRow("Departure", "${flight.departureTime} • ${flight.originCity} (${flight.originCode})")
                    DetailRow("Arrival", "${flight.arrivalTime} • ${flight.destinationCity} (${flight.destinationCode})")
                    DetailRow("Date", flight.departureDate)
                    HorizontalDivider()
                    DetailRow("Duration", flight.durationFormatted)
                    DetailRow("Stops", flight.stopsLabel)
                    DetailRow("Aircraft", flight.aircraft)
                    DetailRow("Cabin", flight.cabinClass.displayName)
                    DetailRow("Baggage", if (flight.baggageIncluded) "Checked bag included" else "Cabin bag only")
                    DetailRow("Seats left", "${flight.seatsRemaining}")
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Price", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                Text(currency.format(flight.basePriceEur), style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold, modifier = Modifier.testTag("details_price"))
            }
            if (isBooked) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag("booked_label")) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Text("  Booked! Find it under Profile > My Trips & Bookings.", fontWeight = FontWeight.Bold)
                }
            } else {
                Button(
                    onClick = { if (userProfile.isRegistered) showConfirm = true else showRegistration = true },
                    modifier = Modifier.fillMaxWidth().height(52.dp).testTag("book_button"),
                    shape = RoundedCornerShape(12.dp)
                ) { Text("Book flight") }
            }
        }
    }

    if (showRegistration && flight != null) {
        RegistrationDialog(
            onDismiss = { showRegistration = false },
            onRegister = { first, last, email, phone ->
                onRegisterUser(first, last, email, phone) {
                    showRegistration = false
                    book(flight)
                }
            },
            subtitle = "Register to book this flight and keep your trips in one place."
        )
    }
    if (showConfirm && flight != null) {
        AlertDialog(onDismissRequest = { showConfirm = false }, title = { Text("Confirm booking") }, text = {
            Text("${flight.airline} ${flight.flightNumber}, ${flight.originCode} → ${flight.destinationCode} " +
                "for ${currency.format(flight.basePriceEur)}.")
        }, confirmButton = {
            Button(onClick = { showConfirm = false; book(flight) }, modifier = Modifier.testTag("confirm_booking_button")) {
                Text("Confirm")
            }
        }, dismissButton = {
            TextButton(onClick = { showConfirm = false }) { Text("Cancel") }
        })
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}
