package it.valsavik.ambrogiolibrarytest

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4.Backend
import it.valsavik.ambrogiolibrary.bluetooth.SimulatedRobot
import it.valsavik.ambrogiolibrarytest.amico.MainAmicoActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class AmicoTest : AppTestBase() {

    private val tag3 = "00:11:22:33:46:03"
    private val tag7 = "00:11:22:33:46:07"

    /** Starts the launcher with Bluetooth LE on and has the radio see the given advertisers. */
    private fun finder(vararg advertisers: Pair<String, String>): MainAmicoActivity {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        bluetoothOn()
        val activity = Robolectric.buildActivity(MainAmicoActivity::class.java).setup().get()
        idle()
        advertise(*advertisers)
        return activity
    }

    private fun MainAmicoActivity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun MainAmicoActivity.row(list: Int, position: Int) =
        list(list).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun finderListsTheAmicoTagsUntilTheScanEnds() {
        val activity = finder("Amico3" to tag3, "Amico7" to tag7, "Beacon" to "00:11:22:33:46:99", "Amico7" to tag7)
        assertEquals(2, activity.list(R.id.tags).adapter!!.itemCount)
        assertEquals("Amico 7", activity.row(R.id.tags, 1).text(R.id.name))
        assertEquals("-43 dBm", activity.row(R.id.tags, 1).text(R.id.rssi))
        assertEquals("Scanning for Amico tags…", activity.findViewById<TextView>(R.id.scan_status).text)

        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertEquals("Scan done", activity.findViewById<TextView>(R.id.scan_status).text)
    }

    @Test
    fun aTappedTagShowsTheFriendsItsDeviceReports() {
        SimulatedRobot.at(tag7).friends += Backend.Friend(tag3, 3, 86400)
        val activity = finder("Amico3" to tag3, "Amico7" to tag7)

        activity.row(R.id.tags, 1).performClick()
        idle()
        assertEquals(1, activity.list(R.id.list).adapter!!.itemCount)
        assertEquals("Amico 3", activity.row(R.id.list, 0).text(R.id.name))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_result).visibility)

        activity.onBackPressed()
        idle()
        advertise("Amico3" to tag3)
        activity.row(R.id.tags, 0).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_result).visibility)
    }
}
