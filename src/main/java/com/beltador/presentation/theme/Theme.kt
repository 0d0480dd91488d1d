/*
 * Builds a light and a dark Material 3 colour scheme from the brand colours and wraps content in
 * the one chosen for a ThemeMode. Slots not set here keep the defaults of lightColorScheme and
 * darkColorScheme.
 */
package com.beltador.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.beltador.domain.model.ThemeMode

/**
 * Light scheme: brand blue primary with white text on it, and slate tones for background and
 * surface text.
 */
internal val LightColors = lightColorScheme(
    primary = TravelBlue,
    onPrimary = Color.White,
    secondary = TravelAmber,
    onSecondary = Color.Black,
    background = Color(0xFFF5F7FB),
    onBackground = Color(0xFF0F172A),
    surface = Color.White,
    onSurface = Color(0xFF0F172A),
    surfaceVariant = Color(0xFFE2E8F0),
    onSurfaceVariant = Color(0xFF475569)
)

/**
 * Dark scheme: the light brand blue is the primary, with navy on it for contrast. Backgrounds and
 * surfaces are deep blue-greys.
 */
internal val DarkColors = darkColorScheme(
    primary = TravelBlueLight,
    onPrimary = TravelNavy,
    secondary = TravelAmber,
    onSecondary = Color.Black,
    background = Color(0xFF0B1120),
    onBackground = Color(0xFFE2E8F0),
    surface = Color(0xFF162033),
    onSurface = Color(0xFFE2E8F0),
    surfaceVariant = Color(0xFF1F2A40),
    onSurfaceVariant = Color(0xFF94A3B8)
)

/**
 * LIGHT and DARK force a scheme; SYSTEM follows the device's dark theme setting.
 */
@Composable
fun BeltaDorTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // The when has no else branch. Adding a ThemeMode value therefore fails to compile here until
    // it is mapped.
    val dark = when (themeMode) {
        // isSystemInDarkTheme reads the current configuration, so under SYSTEM the scheme changes
        // when the device setting changes.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
