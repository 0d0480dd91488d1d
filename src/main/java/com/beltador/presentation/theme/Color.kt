package com.beltador.presentation.theme

import androidx.compose.ui.graphics.Color

// Brand colours, each defined once and read by the screens and the colour schemes.
val TravelNavy = Color(0xFF0B2545)
val TravelBlue = Color(0xFF1D4ED8)
val TravelBlueLight = Color(0xFF93C5FD)
val TravelAmber = Color(0xFFF59E0B)
