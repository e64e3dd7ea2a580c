/*
 * Robolectric tests of the motor type screen against SimulatedRobot devices, each on its own
 * address because devices persist per address. A pick goes through the left wheel spinner. In
 * these tests, position N stands for the motor type at index N of
 * MotorRepository.wheel_motortypes, so position 2 writes code 3.
 */
package it.valsavik.ambrogiolibrarytest

import android.database.DatabaseUtils
import android.view.View
import it.valsavik.ambrogiolibrary.bluetooth.SimulatedRobot
import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import it.valsavik.ambrogiolibrarytest.arch.ui.impl.SetMotorTypeActivity
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetMotorTypeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SetMotorTypeActivityTest : AppTestBase() {

    private fun open(address: String?) =
        launch(SetMotorTypeActivity::class.java) { SetMotorTypeActivity.startActivity(it, address) }.get()
            .also { settle<SetMotorTypeViewModel>(it) }

    private fun SetMotorTypeActivity.pickLeft(position: Int) {
        binding.leftWheel.setSelection(position, false)
        idle()
        settle<SetMotorTypeViewModel>(this)
    }

    @Test
    fun pickingAMotorTypeWritesItAndLogsTheEvent() {
        bluetoothOn()
        val address = "00:11:22:33:44:01"
        val db = AmbrogioDbHelper.getInstance().writableDatabase
        // In an empty table this row gets _id 1, which is the robot_id the event query below looks
        // for.
        db.execSQL("INSERT INTO robots (bt_address) VALUES (?)", arrayOf(address))

        val activity = open(address)
        // A fresh device has code 1 on both wheels, named "Standard 24V", which matches spinner
        // position 0.
        assertEquals("Standard 24V", activity.binding.leftMotorType.text)
        assertEquals("Standard 24V", activity.binding.rightMotorType.text)
        assertEquals(0, activity.binding.leftWheel.selectedItemPosition)

        activity.pickLeft(2)

        // motorCodes[1] is the left wheel.
        assertEquals(3.toShort(), SimulatedRobot.at(address).motorCodes[1])
        assertEquals("Long life 28V", activity.binding.leftMotorType.text)
        assertEquals("Motor type saved", activity.binding.statusText.text)
        val events = DatabaseUtils.queryNumEntries(db, "events",
            "robot_id = 1 AND type = ? AND notes = ?", arrayOf("set_left_motortype", "Long life 28V"))
        assertEquals(1, events)
    }

    @Test
    fun refusedOrUnansweredWritesShowTheError() {
        bluetoothOn()
        for ((address, fault) in listOf<Pair<String, SimulatedRobot.() -> Unit>>(
            "00:11:22:33:44:02" to { refusesWrites = true }, "00:11:22:33:44:03" to { silent = true })) {
            val activity = open(address)
            // The fault is set only after the screen has opened, so the first reads succeed and
            // only the write fails. A refusing device answers okRep 0, and a silent one answers
            // null.
            SimulatedRobot.at(address).fault()
            activity.pickLeft(1)
            assertEquals("The motor type could not be saved", activity.binding.statusText.text)
            // The code is still 1 from the fresh device, so nothing was written.
            assertEquals(1.toShort(), SimulatedRobot.at(address).motorCodes[1])
            assertEquals(View.VISIBLE, activity.binding.reconnectBtn.visibility)
        }
    }

    @Test
    fun connectionProblemsShowAndReconnectWorks() {
        // Without an address, the error comes as a toast, not in the status text.
        open(null)
        assertEquals("Invalid Bluetooth address", ShadowToast.getTextOfLatestToast())

        val activity = open("00:11:22:33:44:04")
        // Bluetooth is still off, so RobotClient.connect throws IOException; the same screen then
        // reconnects from the button.
        assertEquals("Cannot communicate with the device", activity.binding.statusText.text)
        bluetoothOn()
        activity.binding.reconnectBtn.performClick()
        settle<SetMotorTypeViewModel>(activity)
        assertEquals("Connected", activity.binding.statusText.text)

        SimulatedRobot.at("00:11:22:33:44:04").dropLink()
        idle()
        assertEquals("Device disconnected", activity.binding.statusText.text)
    }
}
