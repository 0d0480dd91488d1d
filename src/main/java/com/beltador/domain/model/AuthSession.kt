package com.beltador.domain.model

/**
 * Authentication session model with user information.
 */
data class AuthSession(
    val email: String,
    val token: String,
    val refreshToken: String? = null,
    val tokenType: String = "Bearer",
    val expiresIn: Long = 900,
    val userId: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val emailVerified: Boolean = true,
    val rememberSession: Boolean = true,
    val isBiometricEnabled: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
