/*
 * Registration form with five fields, backed by RegisterViewModel's state flow. Each field
 * forwards edits to its own update method and shows its own error; the button calls register with
 * the success callback, and the request error, spinner and disabled buttons follow isLoading and
 * errorMessage. Going back or on to sign-in is left to the caller.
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

/** Creates an account; the server mails a verification link, so success leads to Check Email. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    viewModel: RegisterViewModel,
    onRegisterSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Redraws with each RegisterUiState the view model emits.
    val state by viewModel.uiState.collectAsState()

    // Top bar with a back arrow that hands control to onBackClick.
    Scaffold(modifier = modifier, topBar = {
        TopAppBar(
            title = { Text(text = "Create Account", fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onBackClick, modifier = Modifier.testTag("register_back")) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
        )
    }) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Names use the default text keyboard; their errors come from AuthValidators.name with
            // the field's label.
            AuthTextField(state.firstName, viewModel::updateFirstName, "First Name", state.firstNameError, "register_first_name")
            AuthTextField(state.lastName, viewModel::updateLastName, "Last Name", state.lastNameError, "register_last_name")
            AuthTextField(state.email, viewModel::updateEmail, "Email", state.emailError, "register_email", KeyboardType.Email)
            // The label marks phone as optional; whether a blank value passes is decided by
            // AuthValidators.phone, and the text is passed to the repository as typed.
            AuthTextField(state.phone, viewModel::updatePhone, "Phone (optional)", state.phoneError, "register_phone", KeyboardType.Phone)
            // The length in the label is display text only; the rule itself is applied by
            // AuthValidators.password.
            AuthTextField(state.password, viewModel::updatePassword, "Password (at least 10 characters)", state.passwordError, "register_password", KeyboardType.Password)
            // Shown only after a failed request; any edit clears it.
            state.errorMessage?.let {
                Text(text = it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("register_error"))
            }
            // register validates all five fields first and calls onRegisterSuccess only when the
            // server accepts the account; the button is disabled while loading so a request cannot
            // be started twice.
            Button(
                onClick = { viewModel.register(onRegisterSuccess) },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().height(48.dp).testTag("register_button"),
                shape = RoundedCornerShape(12.dp)
            ) {
                // A small spinner takes the label's place while loading.
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text(text = "Create Account")
                }
            }
            // Disabled during a request, like the submit button.
            TextButton(
                onClick = onNavigateToLogin,
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().testTag("register_login_link")
            ) {
                Text(text = "Already registered? Sign in")
            }
        }
    }
}
