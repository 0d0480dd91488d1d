package com.beltador.domain.usecase

import kotlin.text.Regex

/**
 * Pure validators for authentication input.
 *
 * All validators return `null` when the input is acceptable, otherwise a
 * user-facing message describing why it was rejected.
 */
object AuthValidators {

    /** Simplified email pattern: something@something.something without whitespace. */
    private val emailRegex = Regex(
        "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$",
    )

    /** Phone number: 5 to 50 digits, plus signs, parentheses, dashes or whitespace. */
    private val phoneRegex = Regex("^[0-9+()\\-\\s]{5,50}$")

    /**
     * The 320-character cap is checked before the pattern, so long input is rejected without
     * running the regex.
     */
    fun email(value: String): String? {
        val trimmed = value.trim()
        return when {
            trimmed.isEmpty() -> "Email address is required"
            trimmed.length > 320 || !emailRegex.matches(trimmed) ->
                "Please enter a valid email (e.g. name@example.com)"
            else -> null
        }
    }

    /**
     * The password is not trimmed, so leading and trailing spaces count toward the 10 to 128
     * character limits.
     */
    fun password(value: String): String? = when {
        value.length < 10 -> "Password must be at least 10 characters"
        value.length > 128 -> "Password must be at most 128 characters"
        else -> null
    }

    fun name(value: String, label: String): String? {
        val trimmed = value.trim()
        return when {
            trimmed.isEmpty() -> "$label is required"
            trimmed.length > 100 -> "$label is too long"
            // Trimming only removes control characters at the ends; a tab or newline inside the
            // name is still rejected here.
            trimmed.any { it.isISOControl() } -> "$label contains invalid characters"
            else -> null
        }
    }

    /** Optional phone: empty is allowed, otherwise must look like a phone number. */
    fun phone(value: String): String? {
        val trimmed = value.trim()
        return when {
            // An empty phone is accepted, so this never reports the field as required.
            trimmed.isEmpty() -> null
            !phoneRegex.matches(trimmed) -> "Please enter a valid phone number"
            else -> null
        }
    }
}
