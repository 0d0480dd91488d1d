/*
 * Hosts the Compose UI: once the framework's own onCreate has run, the activity sets BeltaDorApp
 * as its whole content.
 */
package com.beltador

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.beltador.presentation.navigation.BeltaDorApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BeltaDorApp() }
    }
}
