package com.beltador.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.beltador.domain.usecase.AuthValidators

/**
 * Collects first name, last name, email and optional phone. Each field's message shows once the
 * user has tried to submit; onRegister gets the trimmed values only when every field is valid.
 */
@Composable
fun RegistrationDialog(
    onDismiss: () -> Unit,
    onRegister: (firstName: String, lastName: String, email: String, phone: String) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "Create BeltaDor Profile",
    subtitle: String = "Register to book and keep your trips in one place."
) {
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var submitted by remember { mutableStateOf(false) }

    val firstNameError = AuthValidators.name(firstName, "First name")
    val lastNameError = AuthValidators.name(lastName, "Last name")
    val emailError = AuthValidators.email(email)
    val phoneError = AuthValidators.phone(phone)

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        confirmButton = {
            Button(
                onClick = {
                    submitted = true
                    if (firstNameError == null && lastNameError == null && emailError == null && phoneError == null) {
                        onRegister(firstName.trim(), lastName.trim(), email.trim(), phone.trim())
                    }
                },
                modifier = Modifier.testTag("registration_submit_button")
            ) {
                Text(text = "Register")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "Cancel")
            }
        },
        title = { Text(text = title) },
        text = {
            // A fixed width: under Robolectric, a dialog's text fields laid out at their intrinsic
            // width never settle on screens wider than 320dp (robolectric#8460).
            Column(modifier = Modifier.width(232.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                RegistrationField(firstName, { firstName = it }, "First Name", if (submitted) firstNameError else null, "registration_first_name")
                RegistrationField(lastName, { lastName = it }, "Last Name", if (submitted) lastNameError else null, "registration_last_name")
                RegistrationField(email, { email = it }, "Email", if (submitted) emailError else null, "registration_email")
                RegistrationField(phone, { phone = it }, "Phone (optional)", if (submitted) phoneError else null, "registration_phone")
            }
        }
    )
}

@Composable
private fun RegistrationField(value: String, onValueChange: (String) -> Unit, label: String, error: String?, tag: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(text = label) },
        isError = error != null,
        supportingText = error?.let { { Text(text = it) } },
        singleLine = true
    )
}
