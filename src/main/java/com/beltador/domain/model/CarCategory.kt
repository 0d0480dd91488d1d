/*
 * Five vehicle classes, each paired with a readable display name.
 */
package com.beltador.domain.model

/**
 * Car Category - Vehicle classes
 */
enum class CarCategory(val displayName: String) {
    COMPACT("Compact"),
    SEDAN("Sedan"),
    SUV("SUV"),
    LUXURY("Luxury"),
    ELECTRIC("Electric")
}
