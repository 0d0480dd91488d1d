/*
 * Helpers shared by the sign-in and registration forms: one turns a failed auth call into a
 * message for the user, the other draws the outlined text field both forms use, with its error
 * text and masking chosen from its parameters.
 */
package com.beltador.presentation.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.beltador.domain.repository.AuthErrorKind
import com.beltador.domain.repository.AuthException

/** The message a user sees for a failed auth request. */
internal fun authErrorMessage(error: Throwable): String {
    // Any error that is not an AuthException gets the generic message, whatever its own text says.
    val e = error as? AuthException ?: return "Something went wrong. Please try again."
    return when (e.kind) {
        AuthErrorKind.NETWORK -> "Can't reach the server. Check your connection and try again."
        AuthErrorKind.INVALID_CREDENTIALS -> "Incorrect email or password."
        AuthErrorKind.EMAIL_NOT_VERIFIED ->
            "Your email isn't verified yet. Open the link we sent you, then sign in."
        // Validation errors show the exception's own message when it has one.
        AuthErrorKind.VALIDATION -> e.message ?: "Please check your details and try again."
        // With a retry delay of 30 the text reads "Too many attempts. Try again in 30 seconds.";
        // without a delay it asks the user to try later.
        AuthErrorKind.RATE_LIMITED -> e.retryAfterSeconds
            ?.let { "Too many attempts. Try again in $it seconds." }
            ?: "Too many attempts. Please try again later."
        AuthErrorKind.UNAUTHORIZED -> "Your session has ended. Please sign in again."
        AuthErrorKind.INVALID_PASSWORD -> "Incorrect password."
        AuthErrorKind.UNKNOWN -> "Something went wrong. Please try again."
    }
}

/**
 * Single-line field that fills the width and carries a test tag; a non-null error both flags the
 * field and shows that text beneath it, while null leaves no supporting row.
 */
@Composable
internal fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    error: String?,
    tag: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // The Password keyboard type also switches on dot masking, so callers need no separate flag.
    val isPassword = keyboardType == KeyboardType.Password
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(text = label) },
        isError = error != null,
        supportingText = error?.let { { Text(text = it) } },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(10.dp)
    )
}
