/*
 * Both helpers' getInstance() fail until onCreate has run.
 */
package it.valsavik.ambrogiolibrary

import android.app.Application
import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import it.valsavik.ambrogiolibrary.packetsmanager.profile.database.ProfileDbHelper

/**
 * Stand-in for the maker's library base Application: it makes the library's database helpers
 * ready, so that their context-free getInstance() works.
 */
open class Config : Application() {
    override fun onCreate() {
        super.onCreate()
        AmbrogioDbHelper.init(this)
        ProfileDbHelper.init(this)
    }
}
