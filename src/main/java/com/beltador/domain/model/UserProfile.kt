/*
 * The defaults describe an unregistered guest, and the derived name, initials and status text all
 * depend on isRegistered.
 */
package com.beltador.domain.model

data class UserProfile(
    val isRegistered: Boolean = false,
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phoneNumber: String = "",
    val homeAirport: String = "",
    val membershipTier: String = "Not registered",
    val points: Int = 0,
    val favoriteDestinations: List<String> = emptyList()
) {
    val name: String
        get() = if (isRegistered) {
            // Joins the non-blank first and last names with a space, and falls back to "Registered
            // User" when both are blank.
            listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ").ifBlank { "Registered User" }
        } else {
            "Guest"
        }

    val initials: String
        get() = if (isRegistered) {
            // Uses the uppercased first character of each name, so "jo" and "smith" give "JS"; if
            // both are empty the result is "U".
            val first = firstName.firstOrNull()?.toString()?.uppercase().orEmpty()
            val last = lastName.firstOrNull()?.toString()?.uppercase().orEmpty()
            (first + last).ifBlank { "U" }
        } else {
            "G"
        }

    val statusText: String
        get() = if (isRegistered) "Registered Member" else "Not registered"
}
