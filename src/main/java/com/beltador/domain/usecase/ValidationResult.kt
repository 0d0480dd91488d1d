/*
 * Outcome of a search validation: Valid, or Invalid carrying the message to show.
 */
package com.beltador.domain.usecase

sealed class ValidationResult {
    object Valid : ValidationResult()
    data class Invalid(val message: String) : ValidationResult()
}
