/*
 * Sign-in page driven entirely by LoginViewModel's state flow. Typing is forwarded to updateEmail
 * and updatePassword, the button calls login with the success callback, and the screen redraws
 * from whatever state comes back: field errors under each field, a request error above the button,
 * and a spinner while loading. Going back or on to registration is left to the caller.
 */
package com.beltador.presentation.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Email and password sign-in; the button is disabled while the request is in flight. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each new LoginUiState from the view model triggers a recomposition with the latest values.
    val state by viewModel.uiState.collectAsState()

    // The top bar's back arrow calls onBackClick directly.
    Scaffold(modifier = modifier, topBar = {
        TopAppBar(
            title = { Text(text = "Sign In", fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onBackClick, modifier = Modifier.testTag("login_back")) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
        )
    }) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = "Welcome back", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(
                text = "Sign in to sync your profile and earn rewards.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Edits go through the view model, which also clears that field's error and any
            // request error, so a message vanishes as soon as the user types.
            AuthTextField(state.email, viewModel::updateEmail, "Email", state.emailError, "login_email", KeyboardType.Email)
            AuthTextField(state.password, viewModel::updatePassword, "Password", state.passwordError, "login_password", KeyboardType.Password)
            // Shown only while the last request has failed; cleared by the next edit or submit.
            state.errorMessage?.let {
                Text(text = it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("login_error"))
            }
            // login validates first and returns early on bad input, and calls onLoginSuccess only
            // after a successful request; the button is disabled while loading, so a second tap
            // cannot start another request.
            Button(
                onClick = { viewModel.login(onLoginSuccess) },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().height(48.dp).testTag("login_button"),
                shape = RoundedCornerShape(12.dp)
            ) {
                // The spinner replaces the label inside the button while the request runs.
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text(text = "Sign In")
                }
            }
            // Also disabled while a request is in flight.
            TextButton(
                onClick = onNavigateToRegister,
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().testTag("login_register_link")
            ) {
                Text(text = "No account yet? Register")
            }
        }
    }
}
