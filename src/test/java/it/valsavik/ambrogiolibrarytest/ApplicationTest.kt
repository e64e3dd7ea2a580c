/*
 * Robolectric tests of the app's Application object. Each test puts rows straight into the SQLite
 * database behind the AmbrogioDbHelper singleton, or writes preferences, and then calls one app
 * method. It then counts rows or reads preferences to see what that method removed. The restore
 * test also checks that the callback arrives on a thread other than the caller's.
 */
package it.valsavik.ambrogiolibrarytest

import android.content.Context
import android.database.DatabaseUtils
import android.os.Build
import com.google.firebase.provider.FirebaseInitProvider
import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

class ApplicationTest : AppTestBase() {

    private val db get() = AmbrogioDbHelper.getInstance().writableDatabase

    private fun count(table: String) = DatabaseUtils.queryNumEntries(db, table)

    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun startsAndResolvesEveryInjectedType() {
        listOf(app.eventsRepository, app.garageRepository, app.installationRepository, app.activationRepository,
            app.warrantiesRepository, app.syslogRepo, app.cassiopeaRepository).forEach { assertNotNull(it) }
        assertNotNull(app.reportRepository)
        assertTrue(app.supportedAndroidVersion)
    }

    @Test
    fun customerDataIsClearedWhenCustomersAreNotSupported() {
        db.execSQL("INSERT INTO customers (name) VALUES (?)", arrayOf("Rossi"))
        // In empty tables the first rows get _id 1, so the installation (customer 1, robot 1)
        // points at the customer and robot inserted here.
        db.execSQL("INSERT INTO installations (customer_id, robot_id) VALUES (?, ?)", arrayOf(1, 1))
        db.execSQL("INSERT INTO robots (bt_address) VALUES (?)", arrayOf("00:11:22:33:44:55"))

        app.checkIfCustomersAreSupported()

        assertEquals(0, count("customers"))
        assertEquals(0, count("installations"))
        // The robot row survives; only customers and their installations go.
        assertEquals(1, count("robots"))
    }

    @Test
    fun restoreToDefaultRecreatesTablesAndEmptiesPrefsAndActivations() {
        // Android starts the manifest's FirebaseInitProvider before the app runs; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        db.execSQL("INSERT INTO events (robot_id, type) VALUES (?, ?)", arrayOf(1, "set_left_motortype"))
        prefs(app.packageName + "_preferences").edit().putBoolean("seen_intro", true).commit()
        prefs("activations").edit().putString("SN1", "2026-01-01").commit()
        // The listener records its thread and releases the latch that the test waits on.
        val caller = Thread.currentThread()
        var listenerThread: Thread? = null
        val done = CountDownLatch(1)

        app.restoreToDefault(object : AmbrogioServiceApplication.OnRestoreToDefaultListener {
            override fun onRestoreCompleted() {
                listenerThread = Thread.currentThread()
                done.countDown()
            }
        })

        // await returns false after 20 seconds without a callback, which fails the test instead of
        // hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertNotSame(caller, listenerThread)
        // queryNumEntries throws on a missing table, so a count of 0 here also shows that each
        // table was created again.
        listOf("customers", "installations", "robots", "events").forEach { assertEquals(0, count(it)) }
        // packageName plus "_preferences" is the file that PreferenceManager uses for the default
        // preferences.
        assertTrue(prefs(app.packageName + "_preferences").all.isEmpty())
        assertTrue(prefs("activations").all.isEmpty())
    }

    @Test
    fun androidVersionsUpToKitKatAreNotSupported() {
        try {
            // KitKat is API 19 and Lollipop is 21. ReflectionHelpers overwrites the static
            // SDK_INT, so setupSupportedAndroidVersion reads the faked level.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.KITKAT)
            app.setupSupportedAndroidVersion()
            assertFalse(app.supportedAndroidVersion)
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP)
            app.setupSupportedAndroidVersion()
            assertTrue(app.supportedAndroidVersion)
        } finally {
            // finally restores a fixed level even when an assertion fails, so later tests in the
            // process do not see the faked SDK_INT.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
