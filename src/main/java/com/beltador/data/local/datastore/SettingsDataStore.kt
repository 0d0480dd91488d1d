/*
 * Keeps app settings and a local user profile in one Preferences DataStore file named "settings".
 * It exposes them as two read flows and changes them with suspend edit calls. Both flows read the
 * same data stream, turn a read IOException into empty preferences so collectors get defaults, and
 * map raw keys into UserSettings or UserProfile with fallback values. Each writer runs one edit
 * transaction, and because the flows observe the store, every finished edit is emitted again to
 * collectors.
 */
package com.beltador.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.Currency
import com.beltador.domain.model.ThemeMode
import com.beltador.domain.model.UserProfile
import com.beltador.domain.model.UserSettings
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so every SettingsDataStore instance shares the one store the delegate
 * creates for the "settings" file, instead of opening the same file twice.
 */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class SettingsDataStore(private val context: Context) {

    // Only IOException is swallowed, and the empty preferences it emits make every field below
    // take its default; any other exception still reaches the collector.
    val userSettingsFlow: Flow<UserSettings> = context.settingsDataStore.data
        .catch { exception ->
            if (exception is IOException) emit(emptyPreferences())
            else throw exception
        }.map { prefs ->
            UserSettings(
                themeMode = try {
                    // Enum values are stored by name and parsed with valueOf, which throws for a
                    // name that is no longer a constant; the catch turns that into SYSTEM instead
                    // of failing the whole flow.
                    ThemeMode.valueOf(prefs[PreferencesKeys.THEME_MODE] ?: ThemeMode.SYSTEM.name)
                } catch (e: Exception) { ThemeMode.SYSTEM },
                currency = try {
                    // Same pattern as the theme: an absent or unparsable stored name yields EUR.
                    Currency.valueOf(prefs[PreferencesKeys.CURRENCY] ?: Currency.EUR.name)
                } catch (e: Exception) { Currency.EUR },
                priceAlertsEnabled = prefs[PreferencesKeys.PRICE_ALERTS] ?: true,
                travelRemindersEnabled = prefs[PreferencesKeys.TRAVEL_REMINDERS] ?: true,
                promotionsEnabled = prefs[PreferencesKeys.PROMOTIONS] ?: false,
                defaultCabinClass = try {
                    // An absent or unparsable cabin class name falls back to ECONOMY.
                    CabinClass.valueOf(prefs[PreferencesKeys.DEFAULT_CABIN_CLASS] ?: CabinClass.ECONOMY.name)
                } catch (e: Exception) { CabinClass.ECONOMY },
                defaultPassengers = prefs[PreferencesKeys.DEFAULT_PASSENGERS] ?: 1
            )
        }

    val userProfileFlow: Flow<UserProfile> = context.settingsDataStore.data
        .catch { exception ->
            if (exception is IOException) emit(emptyPreferences())
            else throw exception
        }.map { prefs ->
            val isRegistered = prefs[PreferencesKeys.IS_REGISTERED] ?: false
            // IS_REGISTERED alone picks the branch, so stored name, email or points are ignored
            // while it is false or absent.
            if (isRegistered) {
                // The fallbacks of 500 points and "BeltaDor Member" match what registerUser
                // writes, so a registered profile with a missing key still reads like a fresh
                // registration.
                UserProfile(
                    isRegistered = true,
                    firstName = prefs[PreferencesKeys.FIRST_NAME] ?: "",
                    lastName = prefs[PreferencesKeys.LAST_NAME] ?: "",
                    email = prefs[PreferencesKeys.EMAIL] ?: "",
                    phoneNumber = prefs[PreferencesKeys.PHONE_NUMBER] ?: "",
                    homeAirport = prefs[PreferencesKeys.HOME_AIRPORT] ?: "",
                    membershipTier = prefs[PreferencesKeys.MEMBERSHIP_TIER] ?: "BeltaDor Member",
                    points = prefs[PreferencesKeys.POINTS] ?: 500
                )
            } else {
                UserProfile(
                    isRegistered = false,
                    firstName = "",
                    lastName = "",
                    email = "",
                    phoneNumber = "",
                    homeAirport = "",
                    membershipTier = "Not registered",
                    points = 0
                )
            }
        }

    /** Save profile after registration and return the new profile */
    suspend fun registerUser(firstName: String, lastName: String, email: String, phoneNumber: String): UserProfile {
        // All keys change in one transaction, so collectors never see IS_REGISTERED true with the
        // old names; HOME_AIRPORT is not written and keeps any earlier value.
        context.settingsDataStore.edit { prefs ->
            prefs[PreferencesKeys.IS_REGISTERED] = true
            prefs[PreferencesKeys.FIRST_NAME] = firstName
            prefs[PreferencesKeys.LAST_NAME] = lastName
            prefs[PreferencesKeys.EMAIL] = email
            prefs[PreferencesKeys.PHONE_NUMBER] = phoneNumber
            prefs[PreferencesKeys.MEMBERSHIP_TIER] = "BeltaDor Member"
            // This overwrites any existing balance rather than adding to it.
            prefs[PreferencesKeys.POINTS] = 500
        }
        // Built from the arguments rather than read back from the store. homeAirport is not
        // passed, so the returned value may differ from the stored one that userProfileFlow later
        // emits.
        return UserProfile(
            isRegistered = true,
            firstName = firstName,
            lastName = lastName,
            email = email,
            phoneNumber = phoneNumber,
            membershipTier = "BeltaDor Member",
            points = 500
        )
    }

    /** Update profile fields */
    suspend fun updateProfile(
        firstName: String,
        lastName: String,
        email: String,
        phoneNumber: String,
        homeAirport: String
    ) {
        // IS_REGISTERED is left unchanged, so for a guest these values are stored but stay hidden
        // by userProfileFlow until registration flips the flag.
        context.settingsDataStore.edit { prefs ->
            prefs[PreferencesKeys.FIRST_NAME] = firstName
            prefs[PreferencesKeys.LAST_NAME] = lastName
            prefs[PreferencesKeys.EMAIL] = email
            prefs[PreferencesKeys.PHONE_NUMBER] = phoneNumber
            prefs[PreferencesKeys.HOME_AIRPORT] = homeAirport
        }
    }

    /** Add points to the stored balance */
    suspend fun addPoints(additionalPoints: Int) {
        // Reading and writing inside one edit keeps concurrent calls from losing each other's
        // additions. Example: a stored 500 plus 150 gives 650, and with no key 0 plus 150 gives
        // 150. A negative argument lowers the balance, because nothing bounds the sum.
        context.settingsDataStore.edit { prefs ->
            val current = prefs[PreferencesKeys.POINTS] ?: 0
            prefs[PreferencesKeys.POINTS] = current + additionalPoints
        }
    }

    // Profile keys are blanked rather than removed, and settings keys are untouched. The guest
    // branch of userProfileFlow ignores these values anyway.
    suspend fun resetToGuest() {
        context.settingsDataStore.edit { prefs ->
            prefs[PreferencesKeys.IS_REGISTERED] = false
            prefs[PreferencesKeys.FIRST_NAME] = ""
            prefs[PreferencesKeys.LAST_NAME] = ""
            prefs[PreferencesKeys.EMAIL] = ""
            prefs[PreferencesKeys.PHONE_NUMBER] = ""
            prefs[PreferencesKeys.HOME_AIRPORT] = ""
            prefs[PreferencesKeys.MEMBERSHIP_TIER] = "Not registered"
            prefs[PreferencesKeys.POINTS] = 0
        }
    }
    // Stores mode.name, which userSettingsFlow parses back; renaming a constant makes old stored
    // values fall back to SYSTEM.
    suspend fun setThemeMode(mode: ThemeMode) {
        context.settingsDataStore.edit { it[PreferencesKeys.THEME_MODE] = mode.name }
    }
    suspend fun setCurrency(currency: Currency) {
        context.settingsDataStore.edit { it[PreferencesKeys.CURRENCY] = currency.name }
    }
    suspend fun setPriceAlerts(enabled: Boolean) {
        context.settingsDataStore.edit { it[PreferencesKeys.PRICE_ALERTS] = enabled }
    }
    suspend fun setTravelReminders(enabled: Boolean) {
        context.settingsDataStore.edit { it[PreferencesKeys.TRAVEL_REMINDERS] = enabled }
    }
    suspend fun setPromotions(enabled: Boolean) {
        context.settingsDataStore.edit { it[PreferencesKeys.PROMOTIONS] = enabled }
    }
    suspend fun setDefaultCabinClass(cabinClass: CabinClass) {
        context.settingsDataStore.edit { it[PreferencesKeys.DEFAULT_CABIN_CLASS] = cabinClass.name }
    }
    // No range check here, so userSettingsFlow emits any stored number and uses 1 only when the
    // key is absent.
    suspend fun setDefaultPassengers(passengers: Int) {
        context.settingsDataStore.edit { it[PreferencesKeys.DEFAULT_PASSENGERS] = passengers }
    }

    // These strings are the stored identifiers, so changing one leaves the old value unread and
    // the flows show its default.
    private object PreferencesKeys {
        val THEME_MODE: Preferences.Key<String>           = stringPreferencesKey("theme_mode")
        val CURRENCY: Preferences.Key<String>             = stringPreferencesKey("currency")
        val PRICE_ALERTS: Preferences.Key<Boolean>        = booleanPreferencesKey("price_alerts")
        val TRAVEL_REMINDERS: Preferences.Key<Boolean>    = booleanPreferencesKey("travel_reminders")
        val PROMOTIONS: Preferences.Key<Boolean>          = booleanPreferencesKey("promotions")
        val DEFAULT_CABIN_CLASS: Preferences.Key<String>  = stringPreferencesKey("default_cabin_class")
        val DEFAULT_PASSENGERS: Preferences.Key<Int>      = intPreferencesKey("default_passengers")
        val IS_REGISTERED: Preferences.Key<Boolean>       = booleanPreferencesKey("is_registered")
        val FIRST_NAME: Preferences.Key<String>           = stringPreferencesKey("first_name")
        val LAST_NAME: Preferences.Key<String>            = stringPreferencesKey("last_name")
        val EMAIL: Preferences.Key<String>                = stringPreferencesKey("email")
        val PHONE_NUMBER: Preferences.Key<String>         = stringPreferencesKey("phone_number")
        val HOME_AIRPORT: Preferences.Key<String>         = stringPreferencesKey("home_airport")
        val MEMBERSHIP_TIER: Preferences.Key<String>      = stringPreferencesKey("membership_tier")
        val POINTS: Preferences.Key<Int>                  = intPreferencesKey("points")
    }
}
