package com.beltador.data.repository

/**
 * Authentication-specific exception.
 */
class AuthException(message: String) : Exception(message)
