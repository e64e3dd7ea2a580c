/*
 * Finds a robot's row id by Bluetooth address with a bound query parameter. use closes the cursor,
 * and when several rows match, only the first row's id is returned.
 */
package it.valsavik.ambrogiolibrarytest.arch.repo

import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper

/** The robots of the garage. */
class GarageRepository(private val dbHelper: AmbrogioDbHelper) {

    /** The row id of the robot with this Bluetooth address, or null when the garage has none. */
    fun getRobotByBtAddress(btAddress: String?): Long? {
        btAddress ?: return null
        return dbHelper.readableDatabase.rawQuery("SELECT _id FROM robots WHERE bt_address = ?", arrayOf(btAddress))
            .use { if (it.moveToFirst()) it.getLong(0) else null }
    }
}
