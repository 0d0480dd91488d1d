/*
 * Draws a centered confirmation page after sign-up: a mail icon, a heading, an explanation and one
 * button whose click is handed to the caller to move on to sign-in. It holds no state and makes no
 * requests.
 */
package com.beltador.presentation.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Shown after registering: the account can sign in once the emailed link has been opened. */
@Composable
fun CheckEmailScreen(onNavigateToLogin: () -> Unit, modifier: Modifier = Modifier) {
    // 16dp spacing with the whole group centred vertically keeps the short content in the middle
    // of the screen.
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so it has no content description for accessibility services.
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(text = "Check your email", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            text = "We sent you a verification link. Open it to activate your account, then sign in.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // The only action on the page; navigation itself is left to the caller through
        // onNavigateToLogin, and the test tag lets UI tests find the button.
        Button(
            onClick = onNavigateToLogin,
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("check_email_login_button"),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(text = "Go to Sign In")
        }
    }
}
