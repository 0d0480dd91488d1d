/*
 * Declares suspend login, registration, logout and account deletion, and a StateFlow that always
 * holds the current login state.
 */
package com.beltador.domain.repository

import kotlinx.coroutines.flow.StateFlow

/**
 * Repository pour l'authentification utilisateur.
 *
 * - [isLoggedIn] : StateFlow du statut de connexion
 */
interface AuthRepository {

    val isLoggedIn: StateFlow<Boolean>

    /**
     * Outcome comes back as Result<Unit>, so a failure is a value to inspect.
     */
    suspend fun login(
        email:    String,
        password: String,
    ): Result<Unit>

    suspend fun register(
        email:       String,
        password:    String,
        firstName:   String,
        lastName:    String,
        phone:       String,
    ): Result<Unit>

    suspend fun logout()

    /**
     * Unlike logout, asks for the password again and returns a Result.
     */
    suspend fun deleteAccount(password: String): Result<Unit>
}
