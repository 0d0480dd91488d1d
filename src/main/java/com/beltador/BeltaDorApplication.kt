package com.beltador

import android.app.Application
import com.beltador.di.AppContainer
import com.beltador.di.DefaultAppContainer

/** Holds the one app container that every screen's view models are built from. */
class BeltaDorApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = DefaultAppContainer(this)
    }
}
