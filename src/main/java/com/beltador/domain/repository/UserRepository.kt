/*
 * Exposes the user profile as a Flow, with suspend operations to register, edit, add points to, or
 * reset it to a guest.
 */
package com.beltador.domain.repository

import com.beltador.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow

interface UserRepository {

    val userProfileFlow: Flow<UserProfile>

    /**
     * Unlike updateProfile, returns the resulting UserProfile and takes no home airport.
     */
    suspend fun registerUser(
        firstName: String,
        lastName: String,
        email: String,
        phoneNumber: String
    ): UserProfile

    /**
     * homeAirport is the only nullable field, so a profile may have none.
     */
    suspend fun updateProfile(
        firstName: String,
        lastName: String,
        email: String,
        phoneNumber: String,
        homeAirport: String?
    )

    suspend fun addPoints(additionalPoints: Int)

    suspend fun resetToGuest()

}
