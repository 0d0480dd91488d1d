/*
 * Holds reusable composable slots for the favorites screen: a bold title, a top app bar that hosts
 * that title on the theme background color, and an error-tinted delete icon.
 */
package com.beltador.presentation.favorites

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val favoritesTitleLambda: @Composable () -> Unit = {
    Text(text = "Saved Trips & Favorites", fontWeight = FontWeight.Bold)
}

/**
 * The opt-in is needed because the Material 3 TopAppBar is experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val favoritesTopBarLambda: @Composable () -> Unit = {
    TopAppBar(
        title = favoritesTitleLambda,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
    )
}

/**
 * The content description lets accessibility services announce the icon's action.
 */
internal val removeFavoriteIconLambda: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Delete, contentDescription = "Remove favorite", tint = MaterialTheme.colorScheme.error)
}
