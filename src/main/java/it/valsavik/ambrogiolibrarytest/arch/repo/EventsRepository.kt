/*
 * Writes robot events to the events table and reports the outcome through CRUD callbacks rather
 * than a return value. The insert and both callbacks run on the caller's thread.
 */
package it.valsavik.ambrogiolibrarytest.arch.repo

import android.content.ContentValues
import android.database.SQLException
import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import it.valsavik.ambrogiolibrarytest.arch.dao.CRUD
import it.valsavik.ambrogiolibrarytest.bindmodels.BREventViewModel

/** The events logged for the robots of the garage. */
class EventsRepository(private val dbHelper: AmbrogioDbHelper) {

    /** Stores the event for the robot of that row id; the callbacks get the new row id or the error. */
    fun saveNewEvent(callbacks: CRUD.LoaderCallbacks<Any, Any>, robotId: Long, event: BREventViewModel) {
        // A null type or null notes are stored as SQL NULL.
        val values = ContentValues().apply {
            put("robot_id", robotId)
            put("date", event.eventDate)
            put("type", event.eventType)
            put("notes", event.eventNotes)
        }
        try {
            // insertOrThrow raises SQLException on failure, which goes to onError; on success,
            // onSuccess receives the new row id as a Long.
            callbacks.onSuccess(dbHelper.writableDatabase.insertOrThrow("events", null, values))
        } catch (e: SQLException) {
            callbacks.onError(e)
        }
    }
}
