/*
 * Gearbox types, each paired with a display label.
 */
package com.beltador.domain.model

enum class Transmission(val displayName: String) {
    AUTOMATIC("Automatic"),
    MANUAL("Manual")
}
