/*
 * Renders rows for the profile screen: booking cards and recent-search list items. Both choose
 * their leading icon through a shared ItemType extension. Booking cards format their own price and
 * timestamp, and a recent-search row passes its item back through a callback. Neither keeps any
 * state.
 */
package com.beltador.presentation.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.Hotel
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.BookingItem
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem
import com.beltador.presentation.theme.TravelAmber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A when expression must be exhaustive, so adding an ItemType constant will not compile until it
 * gets an icon here.
 */
private fun ItemType.icon() = when (this) {
    ItemType.FLIGHT -> Icons.Outlined.Flight
    ItemType.HOTEL -> Icons.Outlined.Hotel
    ItemType.CAR -> Icons.Outlined.DirectionsCar
}

/** One booking card: type, title, subtitle, details, price in the chosen currency, status and date. */
@Composable
fun BookingItemContent(booking: BookingItem, currency: Currency) {
    Card(
        modifier = Modifier.fillMaxWidth().testTag("booking_item_${booking.id}"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = booking.type.icon(), contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                // Shows the enum constant name as it is, such as FLIGHT, not a localized label.
                Text(
                    text = booking.type.name,
                    modifier = Modifier.padding(start = 8.dp).weight(1f),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                // The status chip shows the raw status string on an amber fill at 15% opacity, the
                // same tint for every status value.
                Surface(shape = RoundedCornerShape(8.dp), color = TravelAmber.copy(alpha = 0.15f)) {
                    Text(
                        text = booking.status,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = booking.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(text = booking.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // Blank or whitespace-only details are skipped, so they leave no empty line.
            if (booking.details.isNotBlank()) {
                Text(text = booking.details, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Date(Long) reads the timestamp as epoch milliseconds. It is shown as a two-digit
                // day, short month name and four-digit year in the device's default locale, and a
                // new formatter is created on every recomposition.
                Text(
                    text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(booking.timestamp)),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // priceEur is formatted through the same Currency that the hotel cards use.
                Text(
                    text = currency.format(booking.priceEur),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}

/** A recent search row; a tap hands the search back so it can run again. */
@Composable
fun RecentSearchItemContent(search: RecentSearchItem, onSelectRecentSearch: (RecentSearchItem) -> Unit) {
    // The whole row is the click target, and the item is passed back unchanged to
    // onSelectRecentSearch.
    ListItem(
        modifier = Modifier.fillMaxWidth().testTag("recent_search_${search.id}").clickable { onSelectRecentSearch(search) },
        headlineContent = { Text(text = search.title, fontWeight = FontWeight.SemiBold) },
        supportingContent = { Text(text = search.subtitle) },
        leadingContent = { Icon(imageVector = search.type.icon(), contentDescription = null) },
        trailingContent = { Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
    )
}
