/*
 * Implements UserRepository by forwarding each call to SettingsDataStore. The class has no state
 * of its own, and its only logic turns a null home airport into an empty string before storing.
 */
package com.beltador.data.repository

import com.beltador.data.local.datastore.SettingsDataStore
import com.beltador.domain.model.UserProfile
import com.beltador.domain.repository.UserRepository
import kotlinx.coroutines.flow.Flow

class UserRepositoryImpl(
    private val settingsDataStore: SettingsDataStore
) : UserRepository {

    override val userProfileFlow: Flow<UserProfile> = settingsDataStore.userProfileFlow

    override suspend fun registerUser(
        firstName: String,
        lastName: String,
        email: String,
        phoneNumber: String
    ): UserProfile {
        return settingsDataStore.registerUser(
            firstName = firstName,
            lastName = lastName,
            email = email,
            phoneNumber = phoneNumber
        )
    }

    override suspend fun updateProfile(
        firstName: String,
        lastName: String,
        email: String,
        phoneNumber: String,
        homeAirport: String?
    ) {
        // The data store takes a non-null airport, so a null and an empty airport are stored the
        // same way.
        settingsDataStore.updateProfile(
            firstName = firstName,
            lastName = lastName,
            email = email,
            phoneNumber = phoneNumber,
            homeAirport = homeAirport.orEmpty()
        )
    }

    override suspend fun addPoints(additionalPoints: Int) {
        settingsDataStore.addPoints(additionalPoints)
    }

    /**
     * Only local data is reset here; when this is the delegate of SyncedUserRepository, the logout
     * has already run there.
     */
    override suspend fun resetToGuest() {
        settingsDataStore.resetToGuest()
    }
}
