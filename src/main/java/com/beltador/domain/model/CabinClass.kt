package com.beltador.domain.model

/**
 * Cabin Class - Travel class for flights
 */
enum class CabinClass(val displayName: String) {
    /**
     * Declaration order sets ordinal and listing order; FIRST displays as "First Class".
     */
    ECONOMY("Economy"),
    PREMIUM_ECONOMY("Premium Economy"),
    BUSINESS("Business"),
    FIRST("First Class")
}
