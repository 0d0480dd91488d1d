/*
 * Theme choices: follow the system, or force light or dark.
 */
package com.beltador.domain.model

enum class ThemeMode(val displayName: String) {
    SYSTEM("System default"),
    LIGHT("Light"),
    DARK("Dark")
}
