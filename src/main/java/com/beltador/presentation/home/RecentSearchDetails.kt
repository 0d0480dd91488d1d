/*
 * Renders a recent search as a padded column: a row with a type icon and type label, then a
 * one-line bold title and a one-line muted subtitle. The icon and the label both come from the
 * item's type, so the two always match.
 */
package com.beltador.presentation.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem

// Content of a recent search card: type row, title and subtitle.
@Composable
internal fun ColumnScope.RecentSearchDetails(
    search: RecentSearchItem
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The when has no else branch, so every ItemType value must have a case here; adding a
            // constant to ItemType stops this from compiling until it gets its own icon.
            val icon =
                when (search.type) {
                    ItemType.FLIGHT -> Icons.Default.Flight
                    ItemType.HOTEL -> Icons.Default.Hotel
                    ItemType.CAR -> Icons.Default.DirectionsCar
                }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(6.dp))

            // The label is built from the enum constant's name: HOTEL becomes "hotel", then
            // "Hotel". Renaming a constant changes the text shown.
            val type = search.type.name.lowercase().replaceFirstChar { it.uppercase() }

            Text(
                text = type,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
        }

        Spacer(Modifier.height(4.dp))

        // One line with an ellipsis cuts long titles short instead of wrapping them, and the
        // subtitle below does the same.
        Text(
            text = search.title,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = search.subtitle,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
