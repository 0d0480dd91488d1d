package com.beltador.domain.repository

/**
 * Exception typée d'authentification, classée par [kind].
 */
class AuthException(
    val kind: AuthErrorKind,
    message: String? = null,
    /** Délai avant nouvel essai, en secondes, si connu. */
    val retryAfterSeconds: Int? = null,
) : Exception(message)
