/*
 * Categories for the kind field of AuthException, so callers can branch on the failure type.
 */
package com.beltador.domain.repository

/**
 * Catégorie d'erreur d'authentification.
 */
enum class AuthErrorKind {
    NETWORK,

    INVALID_CREDENTIALS,

    EMAIL_NOT_VERIFIED,

    VALIDATION,

    RATE_LIMITED,

    UNAUTHORIZED,

    INVALID_PASSWORD,

    UNKNOWN,
}
