/*
 * Deletes every row of the customers table; passing null as the where clause matches all rows.
 */
package it.valsavik.ambrogiolibrarytest.sync.retrofit.repo.db

import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper

class CustomerDao(private val dbHelper: AmbrogioDbHelper) {
    fun clearCustomersData() {
        dbHelper.writableDatabase.delete("customers", null, null)
    }
}
