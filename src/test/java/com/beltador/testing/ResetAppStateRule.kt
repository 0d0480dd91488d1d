package com.beltador.testing

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.beltador.data.local.datastore.settingsDataStore
import com.beltador.data.local.db.BeltaDorDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * The Room singleton and the settings DataStore outlive one Robolectric test in this JVM: this
 * rule empties both before the test, so order it before the compose rule that starts the app.
 */
class ResetAppStateRule : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking(Dispatchers.IO) {
            BeltaDorDatabase.getDatabase(context).clearAllTables()
            context.settingsDataStore.edit { it.clear() }
        }
    }
}
