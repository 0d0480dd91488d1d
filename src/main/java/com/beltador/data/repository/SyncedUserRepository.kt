/*
 * Wraps a local UserRepository and sends profile edits through the remote user API whenever the
 * token storage reports a logged-in session, then writes the server's returned fields back into
 * the local store. Reading the profile flow, registering and adding points all go straight to the
 * local delegate. Reset calls the auth repository's logout before clearing local data, so the
 * session ends before the guest profile is restored.
 */
package com.beltador.data.repository

import com.beltador.data.local.auth.TokenStorage
import com.beltador.data.remote.UpdateProfileRequestDto
import com.beltador.data.remote.UserApi
import com.beltador.domain.model.UserProfile
import com.beltador.domain.repository.AuthRepository
import com.beltador.domain.repository.UserRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Utilisateur connecté : mise à jour serveur puis profil local.
 * Invité : comportement local uniquement.
 */
class SyncedUserRepository(
    private val local: UserRepository,
    private val userApi: UserApi,
    private val authRepository: AuthRepository,
    private val tokenStorage: TokenStorage
) : UserRepository {

    override val userProfileFlow: Flow<UserProfile> = local.userProfileFlow

    override suspend fun registerUser(
        firstName: String,
        lastName: String,
        email: String,
        phoneNumber: String
    ): UserProfile {
        return local.registerUser(firstName, lastName, email, phoneNumber)
    }

    override suspend fun updateProfile(
        firstName: String,
        lastName: String,
        email: String,
        phoneNumber: String,
        homeAirport: String?
    ) {
        // The login flag is read once here; a guest never reaches the network, and the email
        // argument is stored as given.
        if (!tokenStorage.isLoggedIn.value) {
            local.updateProfile(firstName, lastName, email, phoneNumber, homeAirport)
            return
        }
        try {
            val fn = firstName.trim()
            val ln = lastName.trim()
            // A blank phone becomes null, so "  " is sent as no phone; a null phone in the reply
            // is then stored locally as "".
            val ph = phoneNumber.trim().takeIf { it.isNotEmpty() }
            val resp = userApi.updateProfile(
                UpdateProfileRequestDto(firstName = fn, lastName = ln, phone = ph)
            )
            // Names, email and phone stored locally come from the server reply, not the arguments,
            // while homeAirport is never sent and is kept only locally.
            local.updateProfile(
                firstName = resp.firstName,
                lastName = resp.lastName,
                email = resp.email,
                phoneNumber = resp.phone.orEmpty(),
                homeAirport = homeAirport
            )
        } catch (e: CancellationException) {
            // Cancellation must propagate.
            throw e
        } catch (_: Exception) {
            // The server failed: the edits are kept locally under the account's email, unless the
            // failure ended the session.
            if (tokenStorage.isLoggedIn.value) {
                // The email argument is ignored here; the current stored email is taken from the
                // flow's first emission instead.
                local.updateProfile(firstName.trim(), lastName.trim(), local.userProfileFlow.first().email, phoneNumber.trim(), homeAirport)
            }
        }
    }

    override suspend fun addPoints(additionalPoints: Int) {
        local.addPoints(additionalPoints)
    }

    override suspend fun resetToGuest() {
        authRepository.logout()
        local.resetToGuest()
    }
}
