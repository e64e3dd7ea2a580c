/*
 * getInstance() before init() throws, as lateinit demands.
 */
package it.valsavik.ambrogiolibrary.packetsmanager.profile.database

import android.content.Context

/** Stand-in for the maker's profile database helper; the app only hands it to ProfileRepository. */
class ProfileDbHelper private constructor(val context: Context) {
    companion object {
        private lateinit var instance: ProfileDbHelper

        fun init(context: Context) {
            instance = ProfileDbHelper(context)
        }

        fun getInstance() = instance
    }
}
