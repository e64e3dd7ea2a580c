/*
 * Wraps a private preferences store named activations; deleteAll empties it with a synchronous
 * commit.
 */
package it.valsavik.ambrogiolibrarytest.activations

import android.content.Context

/** The activations made on this phone, kept in their own store. */
class ActivationRepository(context: Context) {
    private val store = context.getSharedPreferences("activations", Context.MODE_PRIVATE)

    fun deleteAll() {
        store.edit().clear().commit()
    }
}
