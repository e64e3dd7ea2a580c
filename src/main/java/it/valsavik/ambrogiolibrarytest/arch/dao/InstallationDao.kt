/*
 * Deletes every row of the installations table; the null where clause matches all rows.
 */
package it.valsavik.ambrogiolibrarytest.arch.dao

import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper

class InstallationDao(private val dbHelper: AmbrogioDbHelper) {
    fun deleteAll() {
        dbHelper.writableDatabase.delete("installations", null, null)
    }
}
