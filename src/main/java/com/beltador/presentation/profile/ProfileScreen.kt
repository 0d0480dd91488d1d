/*
 * Renders the profile tab as one scrolling list in which most sections branch on whether the
 * collected profile is registered or a guest. Data flows one way. The screen collects the view
 * model's profile, bookings and recent-search streams, and each user action goes back either as a
 * view-model call (clear, update, register, reset) or as one of the navigation callbacks the
 * caller passes in. Three local flags control the edit, registration and reset dialogs. These are
 * composed after the Scaffold, outside its content lambda. The currency is only forwarded to each
 * booking row.
 */
package com.beltador.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.Luggage
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.beltador.domain.model.Currency
import com.beltador.domain.model.RecentSearchItem
import com.beltador.presentation.components.RegistrationDialog
import com.beltador.presentation.components.SectionHeader
import com.beltador.presentation.theme.TravelAmber

/**
 * Apart from the three dialog flags, everything shown comes from the view model or the parameters.
 * The screen only invokes the navigation callbacks and leaves the destinations to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(viewModel: ProfileViewModel, currency: Currency, onNavigateToSettings: () -> Unit, onNavigateToFavorites: () -> Unit, onNavigateToLogin: () -> Unit, onSelectRecentSearch: (RecentSearchItem) -> Unit, modifier: Modifier = Modifier) {
  // collectAsState keeps the latest emission as Compose state, so each new value recomposes the
  // code that reads it. Because nearly every section reads profile, a change to isRegistered
  // switches the whole layout in one pass.
  val profile by viewModel.userProfile.collectAsState()
  val bookings by viewModel.bookings.collectAsState()
  val recentSearches by viewModel.recentSearches.collectAsState()
  // The flags use remember rather than rememberSaveable. An open dialog is therefore lost whenever
  // this composition is recreated, such as on a configuration change that recreates the activity.
  var showEditDialog by remember { mutableStateOf(false) }
  var showRegisterDialog by remember { mutableStateOf(false) }
  var showResetConfirmationDialog by remember { mutableStateOf(false) }
  Scaffold(modifier = modifier, topBar = {
    TopAppBar(title = {
      Text(text = "Profile", fontWeight = FontWeight.Bold)
    }, actions = {
      IconButton(onClick = onNavigateToSettings, modifier = Modifier.testTag("profile_settings_button")) {
        // The same onNavigateToSettings callback is also wired to the Settings row further down,
        // so both entry points lead wherever the caller decides.
        Icon(imageVector = Icons.Outlined.Settings, contentDescription = "Settings")
      }
    }, colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background))
  }) { innerPadding ->
    LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding).padding(PaddingValues(horizontal = 16.dp)), verticalArrangement = Arrangement.spacedBy(16.dp)) {
      // Header card. Registered users get an initials avatar, name, optional email, a tier and
      // points pill, and an edit button. Guests get a generic icon and a button that leaves the
      // screen through onNavigateToLogin.
      item {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = RoundedCornerShape(20.dp), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
          Column(modifier = Modifier.fillMaxWidth().padding(PaddingValues(20.dp)), horizontalAlignment = Alignment.CenterHorizontally) {
            if (profile.isRegistered) {
              // clip comes before background so the primary-colour fill is drawn inside the
              // circle. Swapping the two modifiers would paint a square behind the initials.
              Box(modifier = Modifier.size(84.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
                Text(text = profile.initials, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
              }
              Spacer(modifier = Modifier.height(12.dp))
              Text(text = profile.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
              // A blank email, whether empty or whitespace only, drops the line entirely, so the
              // name sits directly above the spacer.
              if (profile.email.isNotBlank()) {
                Text(text = profile.email, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
              }
              Spacer(modifier = Modifier.height(12.dp))
              // Amber at 15 percent alpha gives a tinted pill background, while the star icon
              // inside uses the same colour at full strength.
              Surface(shape = RoundedCornerShape(12.dp), color = TravelAmber.copy(alpha = 0.15f)) {
                Row(modifier = Modifier.padding(PaddingValues(horizontal = 12.dp, vertical = 6.dp)), verticalAlignment = Alignment.CenterVertically) {
                  Icon(imageVector = Icons.Default.Stars, contentDescription = null, modifier = Modifier.size(18.dp), tint = TravelAmber)
                  Spacer(modifier = Modifier.width(6.dp))
                  // Shows the tier, a bullet, then the points. For example, tier Gold with 1200
                  // points reads "Gold • 1200 pts".
                  Text(text = "${profile.membershipTier} \u2022 ${profile.points} pts", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                }
              }
              Spacer(modifier = Modifier.height(12.dp))
              // Only sets showEditDialog. The dialog is composed at the end of this function and
              // seeds its fields from the profile at the moment it first composes.
              OutlinedButton(onClick = {
                showEditDialog = true
              }, modifier = Modifier.testTag("profile_edit_button"), shape = RoundedCornerShape(10.dp)) {
                Text(text = "Edit Profile")
              }
            } else {
              // The guest avatar keeps the same 84dp circle as the registered one, so the card
              // keeps the same avatar size in both states, with a 44dp person icon centred inside.
              Box(modifier = Modifier.size(84.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Outlined.Person, contentDescription = "Guest", modifier = Modifier.size(44.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
              }
              Spacer(modifier = Modifier.height(12.dp))
              Text(text = "Guest", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
              Text(text = "Browse mode \u2022 No account required", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
              Spacer(modifier = Modifier.height(12.dp))
              Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Text(text = "Sign in to earn rewards", modifier = Modifier.padding(PaddingValues(horizontal = 12.dp, vertical = 6.dp)), style = MaterialTheme.typography.labelMedium)
              }
              Spacer(modifier = Modifier.height(14.dp))
              Button(onClick = onNavigateToLogin, modifier = Modifier.testTag("guest_register_button"), shape = RoundedCornerShape(10.dp)) {
                Text(text = "Register / Sign In")
              }
            }
          }
        }
      }
      item {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = RoundedCornerShape(16.dp), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
          Column(modifier = Modifier.fillMaxWidth().padding(PaddingValues(16.dp)), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(text = "Personal Information", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // A registered user always sees name, email and phone rows, with "Not provided"
            // standing in for a blank email or phone. The home airport row appears only when that
            // value is non-blank.
            if (profile.isRegistered) {
              ListItem(headlineContent = {
                Text(text = "Full Name")
              }, supportingContent = {
                Text(text = profile.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
              }, leadingContent = {
                Icon(imageVector = Icons.Outlined.Person, contentDescription = null)
              })
              HorizontalDivider()
              ListItem(headlineContent = {
                Text(text = "Email")
              }, supportingContent = {
                Text(text = if (profile.email.isNotBlank()) profile.email else "Not provided", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
              }, leadingContent = {
                Icon(imageVector = Icons.Outlined.Email, contentDescription = null)
              })
              HorizontalDivider()
              ListItem(headlineContent = {
                Text(text = "Phone")
              }, supportingContent = {
                Text(text = if (profile.phoneNumber.isNotBlank()) profile.phoneNumber else "Not provided", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
              }, leadingContent = {
                Icon(imageVector = Icons.Outlined.Phone, contentDescription = null)
              })
              // The divider sits inside this check, so a missing airport leaves no trailing
              // divider under the phone row.
              if (profile.homeAirport.isNotBlank()) {
                HorizontalDivider()
                ListItem(headlineContent = {
                  Text(text = "Home Airport")
                }, supportingContent = {
                  Text(text = profile.homeAirport, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                }, leadingContent = {
                  Icon(imageVector = Icons.Outlined.Flight, contentDescription = null)
                })
              }
            } else {
              // Guests see a single hint in place of the rows, since they have no stored personal
              // details to show.
              Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
                Text(text = "Register to add your personal information.", modifier = Modifier.padding(PaddingValues(16.dp)), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
              }
            }
          }
        }
      }
      item {
        // The third argument is null unless the user is registered and has at least one booking.
        // Guests and empty lists therefore pass no label. The callback is always clearBookings.
        SectionHeader("My Trips & Bookings", if (profile.isRegistered) "Your confirmed travel reservations" else "Travel history: unavailable or empty", if (profile.isRegistered && bookings.isNotEmpty()) "Clear" else null, {
          viewModel.clearBookings()
        })
      }
      // Booking rows render only for a registered user. A guest sees the placeholder card even if
      // the bookings stream is non-empty. Keys come from each booking's id, and LazyColumn
      // requires keys to be unique, so two bookings sharing an id would throw at runtime. Keys
      // also keep row state attached to the same booking when the list changes order.
      if (profile.isRegistered && bookings.isNotEmpty()) {
        items(bookings, key = { it.id }) { booking ->
          BookingItemContent(booking, currency)
        }
      } else {
        item {
          OutlinedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.fillMaxWidth().padding(PaddingValues(24.dp)), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
              Icon(imageVector = Icons.Outlined.Luggage, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
              Spacer(modifier = Modifier.height(10.dp))
              // Both texts switch on isRegistered. A registered user with no bookings reads "No
              // travel bookings yet", while a guest always gets the unavailable wording.
              Text(text = if (profile.isRegistered) "No travel bookings yet" else "Travel history unavailable", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
              Spacer(modifier = Modifier.height(4.dp))
              Text(text = if (profile.isRegistered) "Your booked flights, hotels, and car rentals will appear here." else "Guest users do not have travel history. Book a flight, hotel, or car to register and view your bookings.", color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
          }
        }
      }
      // Navigation card. Its rows only invoke the caller's callbacks and read no profile state, so
      // it looks the same for guests and registered users.
      item {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = RoundedCornerShape(16.dp), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
          Column(modifier = Modifier.padding(PaddingValues(8.dp))) {
            // clickable is on the whole ListItem, so a tap anywhere on the row, not just the
            // arrow, calls onNavigateToFavorites.
            ListItem(modifier = Modifier.clickable(onClick = { onNavigateToFavorites() }), headlineContent = {
              Text(text = "Favorites")
            }, supportingContent = {
              Text(text = "Saved flights, hotels, and cars")
            }, leadingContent = {
              Icon(imageVector = Icons.Outlined.FavoriteBorder, contentDescription = null)
            }, trailingContent = {
              Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
            })
            HorizontalDivider()
            ListItem(modifier = Modifier.clickable(onClick = { onNavigateToSettings() }), headlineContent = {
              Text(text = "Settings")
            }, supportingContent = {
              Text(text = "Currency, notifications, and preferences")
            }, leadingContent = {
              Icon(imageVector = Icons.Outlined.Settings, contentDescription = null)
            }, trailingContent = {
              Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
            })
          }
        }
      }
      item {
        // Unlike bookings, recent searches appear whether or not the user is registered. The label
        // argument is null when the history is empty, and the callback is clearHistory.
        SectionHeader("Recent Searches", "Your previous travel explorations", if (recentSearches.isNotEmpty()) "Clear History" else null, {
          viewModel.clearHistory()
        })
      }
      if (recentSearches.isEmpty()) {
        item {
          Text(text = "No recent searches yet", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
      } else {
        // Each row receives onSelectRecentSearch unchanged, so picking a search hands the item
        // straight back to the caller. The id keys carry the same uniqueness requirement as the
        // booking rows.
        items(recentSearches, key = { it.id }) { search ->
          RecentSearchItemContent(search, onSelectRecentSearch)
        }
      }
      // Registered users only. The button merely opens the confirmation dialog, so one tap cannot
      // reset the profile.
      if (profile.isRegistered) {
        item {
          // This 8dp adds to the list's 16dp item spacing, giving the destructive button extra
          // separation from the searches above.
          Spacer(modifier = Modifier.height(8.dp))
          OutlinedButton(onClick = {
            showResetConfirmationDialog = true
          }, modifier = Modifier.fillMaxWidth().height(48.dp).testTag("reset_to_guest_button"), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)) {
            Text(text = "Reset to Guest")
          }
        }
      }
      item {
        // Trailing 24dp item so the last real item does not end flush against the bottom of the
        // scrolled list.
        Spacer(modifier = Modifier.height(24.dp))
      }
    }
  }
  // These remember calls live inside the if, so their state leaves the composition when the flag
  // turns false. Because remember has no keys, a new profile emission while the dialog stays open
  // does not overwrite what the user has typed.
  if (showEditDialog) {
    // Field values start from the current profile each time the dialog opens
    var editFirstName by remember { mutableStateOf(profile.firstName) }
    var editLastName by remember { mutableStateOf(profile.lastName) }
    var editEmail by remember { mutableStateOf(profile.email) }
    var editPhone by remember { mutableStateOf(profile.phoneNumber) }
    var editAirport by remember { mutableStateOf(profile.homeAirport) }
    // Save trims all five values before updateProfile, so "  Ana " is sent as "Ana", and then
    // closes the dialog. Cancel and tapping outside both just clear the flag, which discards the
    // edits.
    AlertDialog(onDismissRequest = {
      showEditDialog = false
    }, confirmButton = {
      Button(onClick = {
        viewModel.updateProfile(editFirstName.trim(), editLastName.trim(), editEmail.trim(), editPhone.trim(), editAirport.trim())
        showEditDialog = false
      }, modifier = Modifier.testTag("edit_profile_save_button"), shape = RoundedCornerShape(10.dp)) {
        Text(text = "Save")
      }
    }, dismissButton = {
      TextButton(onClick = {
        showEditDialog = false
      }) {
        Text(text = "Cancel")
      }
    }, title = {
      Text(text = "Edit Profile")
    }, text = {
      Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each single-line field writes straight into its remembered state. This dialog applies no
        // format checks, so values reach updateProfile as typed apart from the trim.
        OutlinedTextField(value = editFirstName, onValueChange = { editFirstName = it }, modifier = Modifier.fillMaxWidth().testTag("edit_profile_first_name"), label = { Text(text = "First Name") }, singleLine = true, shape = RoundedCornerShape(10.dp))
        OutlinedTextField(value = editLastName, onValueChange = { editLastName = it }, modifier = Modifier.fillMaxWidth().testTag("edit_profile_last_name"), label = { Text(text = "Last Name") }, singleLine = true, shape = RoundedCornerShape(10.dp))
        OutlinedTextField(value = editEmail, onValueChange = { editEmail = it }, modifier = Modifier.fillMaxWidth().testTag("edit_profile_email"), label = { Text(text = "Email") }, singleLine = true, shape = RoundedCornerShape(10.dp))
        OutlinedTextField(value = editPhone, onValueChange = { editPhone = it }, modifier = Modifier.fillMaxWidth().testTag("edit_profile_phone"), label = { Text(text = "Phone") }, singleLine = true, shape = RoundedCornerShape(10.dp))
        OutlinedTextField(value = editAirport, onValueChange = { editAirport = it }, modifier = Modifier.fillMaxWidth().testTag("edit_profile_airport"), label = { Text(text = "Home Airport") }, singleLine = true, shape = RoundedCornerShape(10.dp))
      }
    })
  }
  // Dismiss closes the dialog directly. Submit clears the flag only inside the callback handed to
  // registerUser, so the dialog stays open until the view model invokes that callback. The
  // modifier, title and description follow the two lambdas positionally.
  if (showRegisterDialog) {
    RegistrationDialog({
      showRegisterDialog = false
    }, { fName, lName, email, phone ->
      viewModel.registerUser(fName, lName, email, phone) {
        showRegisterDialog = false
      }
    }, Modifier, "Create BeltaDor Profile", "Register to unlock travel history, member discounts, and quick booking across all flights, hotels, and cars.")
  }
  // Confirm calls resetToGuest before clearing the flag. Once the view model emits a guest
  // profile, every section above switches to its guest branch, including removing the reset button
  // itself.
  if (showResetConfirmationDialog) {
    AlertDialog(onDismissRequest = {
      showResetConfirmationDialog = false
    }, confirmButton = {
      Button(onClick = {
        viewModel.resetToGuest()
        showResetConfirmationDialog = false
      }, modifier = Modifier.testTag("confirm_reset_to_guest_button"), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
        Text(text = "Reset")
      }
    }, dismissButton = {
      TextButton(onClick = {
        showResetConfirmationDialog = false
      }) {
        Text(text = "Cancel")
      }
    }, icon = {
      Icon(imageVector = Icons.Default.Warning, contentDescription = null)
    }, title = {
      Text(text = "Reset to Guest?")
    }, text = {
      Text(text = "Are you sure you want to reset your profile to guest mode?")
    })
  }
}
