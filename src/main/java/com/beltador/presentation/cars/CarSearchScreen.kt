package com.beltador.presentation.cars

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.Currency

/**
 * The car search form. Every field writes through to the view model, which validates on Search
 * and calls onNavigateToResults once results have arrived.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarSearchScreen(
    viewModel: CarViewModel,
    currency: Currency,
    onNavigateToResults: () -> Unit,
    modifier: Modifier = Modifier
) {
    val form by viewModel.formState.collectAsState()
    // Kept as text so the field can be cleared while typing; an unreadable age goes to the view
    // model as 0, which the validator rejects.
    var ageText by remember { mutableStateOf(form.driverAge.toString()) }

    Scaffold(
        modifier = modifier,
        topBar = { TopAppBar(title = { Text("Car Rental", fontWeight = FontWeight.Bold) }) }
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = form.pickupLocation,
                onValueChange = viewModel::updatePickupLocation,
                label = { Text("Pick-up location") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("car_pickup")
            )
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Text("Return to the same location", modifier = Modifier.weight(1f))
                Switch(
                    checked = form.sameDropoff,
                    onCheckedChange = viewModel::updateSameDropoff,
                    modifier = Modifier.testTag("car_same_dropoff")
                )
            }
            // Disabled while the same drop-off is on, so it shows the pick-up it follows.
            OutlinedTextField(
                value = form.dropoffLocation,
                onValueChange = viewModel::updateDropoffLocation,
                label = { Text("Drop-off location") },
                singleLine = true,
                enabled = !form.sameDropoff,
                modifier = Modifier.fillMaxWidth().testTag("car_dropoff")
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = form.pickupDate,
                    onValueChange = { viewModel.updateDates(it, form.returnDate) },
                    label = { Text("Pick-up (yyyy-MM-dd)") },
                    singleLine = true,
                    modifier = Modifier.weight(1f).testTag("car_pickup_date")
                )
                OutlinedTextField(
                    value = form.returnDate,
                    onValueChange = { viewModel.updateDates(form.pickupDate, it) },
                    label = { Text("Return (yyyy-MM-dd)") },
                    singleLine = true,
                    modifier = Modifier.weight(1f).testTag("car_return_date")
                )
            }
            OutlinedTextField(
                value = ageText,
                onValueChange = { text ->
                    ageText = text.filter { it.isDigit() }.take(3)
                    viewModel.updateDriverAge(ageText.toIntOrNull() ?: 0)
                },
                label = { Text("Driver age") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth().testTag("car_driver_age")
            )
            form.errorMessage?.let { message ->
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.testTag("car_error_message")
                )
            }
            Button(
                onClick = { viewModel.performSearch(onNavigateToResults) },
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().height(52.dp).testTag("car_search_button")
            ) {
                Text("Search Cars", fontWeight = FontWeight.Bold)
            }
        }
    }
}
