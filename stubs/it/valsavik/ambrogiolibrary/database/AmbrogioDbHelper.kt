/*
 * Version 1 with an empty onUpgrade; createAllTables skips tables that exist, and deleteAllTables
 * drops only the four listed here.
 */
package it.valsavik.ambrogiolibrary.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Stand-in for the maker's database helper: the app's SQLite database with the tables that the
 * app's DAOs and repositories use (customers, installations, the robots of the garage, events).
 */
class AmbrogioDbHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, "ambrogio.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) = createAllTables(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun createAllTables(db: SQLiteDatabase) = TABLES.forEach { (table, columns) ->
        db.execSQL("CREATE TABLE IF NOT EXISTS $table (_id INTEGER PRIMARY KEY, $columns)")
    }

    fun deleteAllTables(db: SQLiteDatabase) = TABLES.keys.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }

    companion object {
        private val TABLES = mapOf(
            "customers" to "name TEXT",
            "installations" to "customer_id INTEGER, robot_id INTEGER",
            "robots" to "bt_address TEXT UNIQUE, name TEXT",
            "events" to "robot_id INTEGER, date INTEGER, type TEXT, notes TEXT"
        )

        private lateinit var instance: AmbrogioDbHelper

        fun init(context: Context) {
            instance = AmbrogioDbHelper(context)
        }

        fun getInstance() = instance
    }
}
