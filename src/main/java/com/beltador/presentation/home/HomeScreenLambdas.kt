/*
 * Holds the home screen's fixed pieces of Compose UI as lambda values, so callers can pass them
 * straight into composable slots instead of writing the content inline. Each value is a val on an
 * object and is created once, so every read returns the same lambda instance across
 * recompositions. The receiver type decides where a value fits: plain lambdas suit title, label
 * and icon slots, RowScope lambdas suit row-shaped bodies, and LazyItemScope lambdas match a lazy
 * list's item content. None of them take arguments or hold state, and all their text and colours
 * are fixed here.
 */
package com.beltador.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TravelExplore
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.beltador.presentation.components.SectionHeader
import com.beltador.presentation.theme.TravelAmber
import com.beltador.presentation.theme.TravelBlueLight
import com.beltador.presentation.theme.TravelNavy

/**
 * Shared composable content blocks used by the home screen.
 */
object HomeScreenLambdas {
  /**
   * App logo and title shown in the top bar.
   */
  internal val appTitle: @Composable () -> Unit =
    {
      Row(
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The 36 dp circle, clipped with CircleShape and filled with the theme's primary colour,
        // forms a badge; the 20 dp icon centred inside leaves (36 - 20) / 2 = 8 dp of fill on each
        // side.
        Box(modifier = Modifier.size(36.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
          // contentDescription is null because the title text beside it already names the app, and
          // the white tint keeps the glyph visible on the primary fill.
          Icon(imageVector = Icons.Default.TravelExplore, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
        }
        Spacer(modifier = Modifier.width(10.dp))
        Text(text = "BeltaDor", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
      }
    }

  /**
   * This icon has a content description, unlike the others here, because no text sits next to it
   * to name it for accessibility services.
   */
  internal val notificationsIcon: @Composable () -> Unit =
    {
      Icon(imageVector = Icons.Outlined.Notifications, contentDescription = "Notifications")
    }

  /**
   * Emits nothing, so a slot given this lambda draws nothing and takes no space.
   */
  internal val noTabDivider: @Composable () -> Unit =
    {
    }

  internal val departureLabel: @Composable () -> Unit =
    {
      Text("Departure")
    }

  /**
   * Start dates (departure, check-in, pick-up) use CalendarToday and end dates use CalendarMonth,
   * each at 18 dp in the primary colour; keep this pairing when adding another date field.
   */
  internal val departureIcon: @Composable () -> Unit =
    {
      Icon(imageVector = Icons.Default.CalendarToday, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }

  internal val flightReturnLabel: @Composable () -> Unit =
    {
      Text("Return")
    }

  internal val flightReturnIcon: @Composable () -> Unit =
    {
      Icon(imageVector = Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }

  /**
   * The RowScope receiver lets this be passed where content is typed RowScope.() -> Unit, such as
   * a Material 3 Button; icon, 8 dp gap and bold text lay out left to right. The icon is
   * decorative because the text carries the label.
   */
  internal val searchFlightsButtonContent: @Composable RowScope.() -> Unit =
    {
      Icon(imageVector = Icons.Default.Search, contentDescription = null)
      Spacer(modifier = Modifier.width(8.dp))
      Text("Search Flights", fontWeight = FontWeight.Bold)
    }

  internal val checkInLabel: @Composable () -> Unit =
    {
      Text("Check-in")
    }

  internal val checkInIcon: @Composable () -> Unit =
    {
      Icon(imageVector = Icons.Default.CalendarToday, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }

  internal val checkOutLabel: @Composable () -> Unit =
    {
      Text("Check-out")
    }

  internal val checkOutIcon: @Composable () -> Unit =
    {
      Icon(imageVector = Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }

  internal val searchHotelsButtonContent: @Composable RowScope.() -> Unit =
    {
      Icon(imageVector = Icons.Default.Search, contentDescription = null)
      Spacer(modifier = Modifier.width(8.dp))
      Text("Search Hotels", fontWeight = FontWeight.Bold)
    }

  internal val pickupDateLabel: @Composable () -> Unit =
    {
      Text("Pick-up")
    }

  internal val pickupDateIcon: @Composable () -> Unit =
    {
      Icon(imageVector = Icons.Default.CalendarToday, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }

  /**
   * Same text as flightReturnLabel but a separate value, so either can be changed without touching
   * the other.
   */
  internal val carReturnLabel: @Composable () -> Unit =
    {
      Text("Return")
    }

  internal val carReturnIcon: @Composable () -> Unit =
    {
      Icon(imageVector = Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }

  internal val searchCarsButtonContent: @Composable RowScope.() -> Unit =
    {
      Icon(imageVector = Icons.Default.Search, contentDescription = null)
      Spacer(modifier = Modifier.width(8.dp))
      Text("Search Cars", fontWeight = FontWeight.Bold)
    }

  /**
   * The LazyItemScope receiver matches the content type of a lazy list's item call, so this can be
   * handed to it directly. PromoCard gets five positional arguments: two strings, two colours and
   * a tag string.
   */
  internal val summerSaleCard: @Composable LazyItemScope.() -> Unit =
    {
      PromoCard("Summer Travel Sale", "Up to 30% off European destinations", TravelNavy, TravelBlueLight, "Limited Offer")
    }

  internal val weekendEscapesCard: @Composable LazyItemScope.() -> Unit =
    {
      PromoCard("Weekend Escapes", "Flexible hotels with free cancellation", Color(0xFF1E3A8A), TravelAmber, "Popular")
    }

  internal val roadTripCard: @Composable LazyItemScope.() -> Unit =
    {
      PromoCard("Road Trip Ready", "Unlimited mileage on all SUV rentals", Color(0xFF047857), Color(0xFF6EE7B7), "Exclusive")
    }

  internal val recentSearchesHeader: @Composable LazyItemScope.() -> Unit =
    {
      SectionHeader("Recent Searches", "Pick up where you left off")
    }

  internal val trendingDestinationsHeader: @Composable LazyItemScope.() -> Unit =
    {
      SectionHeader("Trending Destinations", "Traveler favorites this season")
    }

  /**
   * Gives 24 dp of empty height wherever it is placed as a list item.
   */
  internal val bottomSpacer: @Composable LazyItemScope.() -> Unit =
    {
      Spacer(modifier = Modifier.height(24.dp))
    }

  /**
   * Horizontally scrolling row of promotional cards.
   */
  internal val promoRow: @Composable LazyItemScope.() -> Unit =
    {
      LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
      ) {
        // The 16 dp horizontal content padding insets the first and last card from the row edges,
        // and spacedBy(12.dp) adds space only between cards, so three cards get two 12 dp gaps.
        // These items repeat the arguments of summerSaleCard, weekendEscapesCard and roadTripCard
        // rather than calling them, so a text or colour change must be made in both places to keep
        // them alike.
        item {
          PromoCard("Summer Travel Sale", "Up to 30% off European destinations", TravelNavy, TravelBlueLight, "Limited Offer")
        }
        item {
          PromoCard("Weekend Escapes", "Flexible hotels with free cancellation", Color(0xFF1E3A8A), TravelAmber, "Popular")
        }
        item {
          PromoCard("Road Trip Ready", "Unlimited mileage on all SUV rentals", Color(0xFF047857), Color(0xFF6EE7B7), "Exclusive")
        }
      }
    }
}
