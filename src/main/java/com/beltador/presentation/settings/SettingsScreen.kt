/*
 * Shows the app settings as a scrolling list of titled cards: theme, currency, notifications,
 * default cabin class and default passenger count. SettingsSection wraps each group in a card.
 * OptionRow gives a single-choice radio row, and SwitchRow gives a labelled toggle. The screen
 * holds no local state. Each row's selected or checked flag is computed from the collected
 * settings on every recomposition, and each control only calls a view model update method. A
 * control therefore changes on screen only after the view model's settings flow emits the new
 * value.
 */
package com.beltador.presentation.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ThemeMode

/**
 * Theme, currency, notifications and search defaults. Every control writes through the view model
 * and shows the value read back from the settings flow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onBackClick: () -> Unit, modifier: Modifier = Modifier) {
    // collectAsState() with no initial value only exists for a StateFlow, so the first frame
    // already has real settings. Every read of settings below recomposes when the flow emits.
    val settings by viewModel.settings.collectAsState()

    // The Scaffold passes innerPadding into the LazyColumn so the first card starts below the top
    // bar instead of under it.
    Scaffold(modifier = modifier, topBar = {
        TopAppBar(
            title = { Text(text = "Settings", fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onBackClick, modifier = Modifier.testTag("settings_back")) {
                    // The AutoMirrored icon flips horizontally in right-to-left layouts, so "Back"
                    // keeps pointing toward the leading edge.
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
        )
    }) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Each section is one lazy item, so a whole card is composed and scrolled as a single
            // unit rather than row by row.
            item {
                SettingsSection("Appearance") {
                    // Rows follow the enum's declaration order, so a new ThemeMode value gets a
                    // row here with no other change. Its test tag comes from the enum name, for
                    // example "theme_DARK".
                    ThemeMode.entries.forEach { mode ->
                        OptionRow(mode.displayName, settings.themeMode == mode, "theme_${mode.name}") { viewModel.updateTheme(mode) }
                    }
                }
            }
            item {
                SettingsSection("Currency") {
                    // Currency rows are tagged by currency.code rather than the enum name. Tests
                    // must match on the code, and the label shows both code and symbol.
                    Currency.entries.forEach { currency ->
                        OptionRow("${currency.code} (${currency.symbol})", settings.currency == currency, "currency_${currency.code}") {
                            // Selecting the row that is already chosen still calls updateCurrency;
                            // nothing here filters out repeat selections.
                            viewModel.updateCurrency(currency)
                        }
                    }
                }
            }
            item {
                SettingsSection("Notifications") {
                    // The method references receive the Switch's new Boolean directly, so the
                    // screen never negates the current value itself.
                    SwitchRow("Price alerts", settings.priceAlertsEnabled, "switch_price_alerts", viewModel::updatePriceAlerts)
                    SwitchRow("Travel reminders", settings.travelRemindersEnabled, "switch_travel_reminders", viewModel::updateTravelReminders)
                    SwitchRow("Promotions", settings.promotionsEnabled, "switch_promotions", viewModel::updatePromotions)
                }
            }
            item {
                SettingsSection("Default Cabin Class") {
                    // Cabin rows use the enum name in their tags, the same way the theme rows do.
                    CabinClass.entries.forEach { cabin ->
                        OptionRow(cabin.displayName, settings.defaultCabinClass == cabin, "cabin_${cabin.name}") {
                            viewModel.updateDefaultCabinClass(cabin)
                        }
                    }
                }
            }
            // The count is changed by sending current ± 1 to the view model. The value shown is
            // always the one read back from settings.
            item {
                SettingsSection("Default Passengers") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "Passengers", modifier = Modifier.weight(1f))
                        // Decrease is disabled at 1, so this button never asks for fewer than one
                        // passenger. At 2, a click sends 1, and the next emission disables the
                        // button.
                        IconButton(
                            onClick = { viewModel.updateDefaultPassengers(settings.defaultPassengers - 1) },
                            enabled = settings.defaultPassengers > 1,
                            modifier = Modifier.testTag("passengers_decrease")
                        ) {
                            Icon(imageVector = Icons.Default.Remove, contentDescription = "Fewer passengers")
                        }
                        // The number is tagged separately so tests can read the count without
                        // matching the "Passengers" label.
                        Text(
                            text = settings.defaultPassengers.toString(),
                            modifier = Modifier.testTag("passengers_value"),
                            fontWeight = FontWeight.Bold
                        )
                        // Increase has no enabled condition, so this screen sets no upper limit on
                        // passengers.
                        IconButton(
                            onClick = { viewModel.updateDefaultPassengers(settings.defaultPassengers + 1) },
                            modifier = Modifier.testTag("passengers_increase")
                        ) {
                            Icon(imageVector = Icons.Default.Add, contentDescription = "More passengers")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SettingsSection(title: String, content: @Composable () -> Unit) {
    // Wraps a group of rows in a rounded, slightly raised card whose colour comes from the theme's
    // surface slot.
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The title and the caller's rows share one padded column, so the rows stack directly
        // under the title.
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(text = title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun OptionRow(label: String, selected: Boolean, tag: String, onSelect: () -> Unit) {
    // The whole row is the click target. selectable with Role.RadioButton gives accessibility
    // services a single radio item carrying the label text. The tag is on the row, so tests click
    // the row, not the button.
    Row(
        modifier = Modifier.fillMaxWidth().testTag(tag).selectable(selected = selected, onClick = onSelect, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onClick = null makes the RadioButton display-only, so a tap on it is handled once by the
        // row's selectable and not twice.
        RadioButton(selected = selected, onClick = null)
        Text(text = label, modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onCheckedChange: (Boolean) -> Unit) {
    // Only the Switch reacts to taps and carries the test tag. Tapping the label text does
    // nothing.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.weight(1f))
        // The checked value comes from settings, so the switch moves only after the view model's
        // update comes back through the flow.
        Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.testTag(tag))
    }
}
