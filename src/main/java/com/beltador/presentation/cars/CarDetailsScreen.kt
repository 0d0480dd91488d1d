/*
 * Shows one rental car from CarViewModel and lets the user book it. The car, the favourite ids and
 * the last car search are collected from the view model, and the car is loaded again whenever
 * carId changes. The body shows a not-found text, a spinner or the details, depending on whether a
 * car is held and whether it matches carId. Booking opens a registration dialog for a guest, which
 * books as soon as registration completes, or a confirmation dialog for a registered user; both
 * paths end in book, which builds the BookingItem and hands it to onConfirmBooking.
 */
package com.beltador.presentation.cars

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
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.BookingItem
import com.beltador.domain.model.Car
import com.beltador.domain.model.CarSearchRequest
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.UserProfile
import com.beltador.presentation.components.RegistrationDialog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/**
 * Details of one rental car. A guest registers before booking; a registered user confirms first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarDetailsScreen(
    carId: String,
    viewModel: CarViewModel,
    userProfile: UserProfile,
    onRegisterUser: (String, String, String, String, () -> Unit) -> Unit,
    onConfirmBooking: (BookingItem) -> Unit,
    currency: Currency,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on carId, so the load runs on first show and again only when a different car is
    // requested, not on every recomposition.
    LaunchedEffect(carId) { viewModel.loadCarDetails(carId) }
    val selectedCar by viewModel.selectedCar.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    // The last car search supplies the pick-up and return dates used for the day count and the
    // booking details; it may be null.
    val request by viewModel.lastSearchRequest.collectAsState()
    var showRegistration by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }
    // Keyed on carId, so the booked flag resets when the screen shows another car but survives
    // recomposition for the same one.
    var booked by remember(carId) { mutableStateOf(false) }
    // selectedCar may still hold the car of an earlier visit until this one has loaded.
    val car = selectedCar
    val isFavorite = carId in favoriteIds

    // Builds a BookingItem with a random id prefixed CAR-, so repeated bookings get distinct ids,
    // and a total of daily price times rental days: 45 per day over 3 days gives 135. Without a
    // search the details fall back to the day count and transmission.
    fun book(car: Car) {
        val days = rentalDays(request)
        onConfirmBooking(
            BookingItem(
                id = "CAR-" + UUID.randomUUID(),
                type = ItemType.CAR,
                title = car.name,
                subtitle = "${car.category.displayName} • ${car.rentalCompany}",
                details = request?.let { "${it.pickupLocation} • ${it.pickupDate} - ${it.returnDate} • $days day(s)" }
                    ?: "$days day(s) • ${car.transmission.displayName}",
                priceEur = car.pricePerDayEur * days
            )
        )
        // Marks the car booked after handing the item over, which disables the button and shows
        // the confirmation text.
        booked = true
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Car Details", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBackClick, modifier = Modifier.testTag("car_details_back")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (car != null && car.id == carId) {
                        // The favourite toggle appears only once the requested car has loaded, so
                        // it cannot toggle a car from an earlier visit.
                        IconButton(onClick = { viewModel.toggleFavorite(car) }, modifier = Modifier.testTag("favorite_button")) {
                            Icon(
                                imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                                contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                                tint = if (isFavorite) Color.Red else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            )
        }
    ) { innerPadding ->
        when {
            // With no car held, the not-found text is shown rather than a spinner.
            car == null -> Box(Modifier.fillMaxSize().padding(innerPadding).padding(24.dp), contentAlignment = Alignment.Center) {
                Text(
                    text = "Car not found",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.testTag("car_not_found")
                )
            }
            // A car from an earlier visit is still held, so a spinner shows until the requested
            // one arrives.
            car.id != carId -> Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(car.category.displayName, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                Text(car.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                // The price is held in euros and formatted through the selected currency's format.
                Text(
                    text = "${currency.format(car.pricePerDayEur)}/day",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.testTag("car_price_per_day")
                )
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        SpecRow("Seats", car.seats.toString())
                        SpecRow("Doors", car.doors.toString())
                        SpecRow("Transmission", car.transmission.displayName)
                        SpecRow("Fuel", car.fuelType)
                        SpecRow("Company", car.rentalCompany)
                        HorizontalDivider()
                        SpecRow("Mileage", car.mileagePolicy)
                        SpecRow("Cancellation", if (car.freeCancellation) "Free cancellation" else "Non-refundable")
                        SpecRow("Minimum age", "${car.minAgeRequired} years")
                    }
                }
                // The heading is drawn only when there are features, so an empty list leaves no
                // bare title.
                if (car.features.isNotEmpty()) {
                    Text("Features", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    car.features.forEach { Text("• $it") }
                }
                // Shown only after book has run for this car; it resets when carId changes.
                if (booked) {
                    Text(
                        text = "Booked! See it under My Trips in your profile.",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("booking_confirmed")
                    )
                }
                // Registered users go to the confirmation dialog; guests go to registration, which
                // books without a further confirmation once it completes. The button stays
                // disabled after a booking.
                Button(
                    onClick = { if (userProfile.isRegistered) showConfirm = true else showRegistration = true },
                    enabled = !booked,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth().height(52.dp).testTag("book_button")
                ) {
                    Text(if (booked) "Booked" else "Book Now", fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // Dialogs are drawn only for the loaded car that matches carId, so a car from an earlier visit
    // cannot be booked.
    if (car != null && car.id == carId) {
        if (showRegistration) {
            // onRegisterUser receives the four entered values and a completion callback; only when
            // the caller runs that callback does the dialog close and the car get booked.
            RegistrationDialog(
                onDismiss = { showRegistration = false },
                onRegister = { first, last, email, phone ->
                    onRegisterUser(first, last, email, phone) {
                        showRegistration = false
                        book(car)
                    }
                }
            )
        }
        if (showConfirm) {
            // Uses the same rentalDays as book, so the total shown is computed from the same daily
            // price and day count that book stores.
            val days = rentalDays(request)
            // Confirm closes the dialog and books; Cancel or dismissing only closes it.
            AlertDialog(
                onDismissRequest = { showConfirm = false },
                title = { Text("Confirm booking") },
                text = { Text("${car.name} for $days day(s): ${currency.format(car.pricePerDayEur * days)}") },
                confirmButton = {
                    Button(onClick = {
                        showConfirm = false
                        book(car)
                    }, modifier = Modifier.testTag("confirm_booking_button")) { Text("Confirm") }
                },
                dismissButton = {
                    TextButton(onClick = { showConfirm = false }) { Text("Cancel") }
                }
            )
        }
    }
}

/**
 * One label and value pair; the label's weight pushes the value to the right edge.
 */
@Composable
private fun SpecRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

/** Whole days between pick-up and return, at least one; one when no search is known. */
private fun rentalDays(request: CarSearchRequest?): Int {
    if (request == null) return 1
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // An unparseable pick-up or return date also falls back to one day instead of failing.
    val pickup = runCatching { format.parse(request.pickupDate) }.getOrNull() ?: return 1
    val dropoff = runCatching { format.parse(request.returnDate) }.getOrNull() ?: return 1
    // Millisecond difference divided by the milliseconds in a day, then rounded: a return three
    // days after pick-up gives 3. Rounding absorbs a 23- or 25-hour day across a clock change, and
    // a same-day or earlier return, giving 0 or less, is raised to 1.
    return Math.round((dropoff.time - pickup.time) / 86_400_000.0).toInt().coerceAtLeast(1)
}
