/*
 * Keeps one process-wide wrapper around a private preferences file named after the package plus
 * _preferences. initialize must run before getInstance, because reading the lateinit instance
 * before it is set throws; calling initialize again replaces the instance.
 */
package it.valsavik.ambrogiolibrarytest.Prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's preferences. */
class PrefsManager private constructor(private val prefs: SharedPreferences) {

    /** Every preference goes back to its default: what was saved is removed. */
    fun restoreToDefault() {
        prefs.edit().clear().commit()
    }

    companion object {
        private lateinit var instance: PrefsManager

        fun initialize(context: Context) {
            instance = PrefsManager(context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE))
        }

        fun getInstance() = instance
    }
}
