/*
 * Initializes Prefs with the application instance before any activity starts.
 */
package com.mirafen.adapp

import android.app.Application
import com.mirafen.adapp.util.Prefs

class JiaKaoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
    }
}
