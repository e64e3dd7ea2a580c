/*
 * Drives the tag finder and the friend screen under Robolectric. advertise from AppTestBase feeds
 * sightings into the running scan, SimulatedRobot answers the friend request, and settle waits for
 * AmicoSyslogViewModel's IO work. Scans end only as the main looper's clock moves forward, so the
 * tests advance it to see the done status.
 */
package it.valsavik.ambrogiolibrarytest

import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4.Backend
import it.valsavik.ambrogiolibrary.bluetooth.SimulatedRobot
import it.valsavik.ambrogiolibrarytest.amico.AmicoSyslogViewModel
import it.valsavik.ambrogiolibrarytest.amico.MainAmicoActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

class AmicoTest : AppTestBase() {

    private val tag3 = "00:11:22:33:46:03"
    private val tag7 = "00:11:22:33:46:07"

    /** Starts the launcher with Bluetooth LE on and has the radio see the given advertisers. */
    private fun finder(vararg advertisers: Pair<String, String>): ActivityController<MainAmicoActivity> {
        // Order matters: the LE feature and adapter state must be set before setup creates the
        // activity, and idle lets the scan register the single callback that advertise needs.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        bluetoothOn()
        val controller = Robolectric.buildActivity(MainAmicoActivity::class.java).setup()
        idle()
        advertise(*advertisers)
        return controller
    }

    private val MainAmicoActivity.scanStatus get() = findViewById<TextView>(R.id.scan_status).text

    private fun MainAmicoActivity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun MainAmicoActivity.row(list: Int, position: Int) =
        list(list).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun finderListsTheAmicoTagsUntilTheScanEnds() {
        // Worked list: Beacon is dropped, and the second Amico7 sighting, from the same address,
        // updates the existing row rather than adding one, so two rows remain. It came fourth, at
        // -40 - 3 = -43, which replaces the earlier -41.
        val activity = finder("Amico3" to tag3, "Amico7" to tag7, "Beacon" to "00:11:22:33:46:99", "Amico7" to tag7).get()
        assertEquals(2, activity.list(R.id.tags).adapter!!.itemCount)
        assertEquals("Amico 7", activity.row(R.id.tags, 1).text(R.id.name))
        assertEquals("-43 dBm", activity.row(R.id.tags, 1).text(R.id.rssi))
        assertEquals("Scanning for Amico tags…", activity.scanStatus)

        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertEquals("Scan done", activity.scanStatus)
    }

    @Test
    fun withoutBluetoothLeTheFinderClosesAndWithBluetoothOffItFindsNothing() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        // Without the LE feature, the activity finishes during setup and never inflates the tag
        // list.
        val withoutLe = Robolectric.buildActivity(MainAmicoActivity::class.java).setup().get()
        assertTrue(withoutLe.isFinishing)
        assertNull(withoutLe.findViewById<View>(R.id.tags))

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // bluetoothOn is not called here and scans are not always available, yet once the clock
        // moves on, the status still reads done.
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setBleScanAlwaysAvailable(false)
        val bluetoothOff = Robolectric.buildActivity(MainAmicoActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertEquals("Scan done", bluetoothOff.scanStatus)
    }

    @Test
    fun aTappedTagShowsTheFriendsItsDeviceReports() {
        // The device at tag7's address will report one friend, number 3 at tag3's address with
        // date 86400, before any connection is made.
        SimulatedRobot.at(tag7).friends += Backend.Friend(tag3, 3, 86400)
        val controller = finder("Amico3" to tag3, "Amico7" to tag7)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)

        // Row 1 is tag7, so the friend screen reads from the simulated device given a friend
        // above.
        controller.get().row(R.id.tags, 1).performClick()
        settle<AmicoSyslogViewModel>(controller.get())
        // A rotation recreates the screen; the tag's info stays.
        val activity = controller.recreate().get()
        // The recreated activity gets the same AmicoSyslogViewModel from its ViewModelStore, so
        // settle checks the same instance's work.
        settle<AmicoSyslogViewModel>(activity)
        assertEquals(1, activity.list(R.id.list).adapter!!.itemCount)
        assertEquals("Amico 3", activity.row(R.id.list, 0).text(R.id.name))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_result).visibility)

        activity.onBackPressed()
        idle()
        // Back starts a new scan, which runs its own 15 s.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS)
        // Twelve seconds into the new scan, it has not yet ended.
        assertEquals("Scanning for Amico tags…", activity.scanStatus)
        advertise("Amico3" to tag3)
        // Tag3's device has no friends added, so the empty-result text shows.
        activity.row(R.id.tags, 0).performClick()
        settle<AmicoSyslogViewModel>(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_result).visibility)
    }
}
