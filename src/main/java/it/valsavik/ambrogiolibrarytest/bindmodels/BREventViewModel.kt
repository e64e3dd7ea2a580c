/*
 * Mutable event fields that saveNewEvent copies into the date, type and notes columns of the
 * events table.
 */
package it.valsavik.ambrogiolibrarytest.bindmodels

import android.content.res.Resources

/** An event of a robot: when (milliseconds), its type and its notes. */
class BREventViewModel(val resources: Resources) {
    var eventDate = 0L
    var eventType: String? = null
    var eventNotes: String? = null
}
