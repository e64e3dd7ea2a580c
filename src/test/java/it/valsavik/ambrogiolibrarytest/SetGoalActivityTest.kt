/*
 * Robolectric tests of the goal-on-exit screen against SimulatedRobot devices. Each test opens the
 * screen, lets it settle on SetGoalOnExitViewModel, then reads views or the latest dialog. It also
 * checks the device's own fields to see what reached it. Each test uses different addresses
 * because SimulatedRobot keeps one device per address for the whole process.
 */
package it.valsavik.ambrogiolibrarytest

import android.app.Dialog
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import it.valsavik.ambrogiolibrary.bluetooth.SimulatedRobot
import it.valsavik.ambrogiolibrarytest.arch.ui.impl.SetGoalActivity
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetGoalOnExitViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SetGoalActivityTest : AppTestBase() {

    private fun launch(address: String, programId: Int = 40) =
        launch(SetGoalActivity::class.java) { SetGoalActivity.startActivity(it, address, programId) }

    private fun open(address: String, programId: Int = 40) = launch(address, programId).get().also { settle(it) }

    private fun settle(activity: SetGoalActivity) = settle<SetGoalOnExitViewModel>(activity)

    private val dialog: Dialog get() = ShadowDialog.getLatestDialog()

    private fun message() = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    private fun SetGoalActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsSavesTheFlagsAndResetsTheMap() {
        bluetoothOn()
        val address = "00:11:22:33:45:01"
        val robot = SimulatedRobot.at(address)
        // A rotation recreates the screen; it stays on the same robot.
        val activity = launch(address).recreate().get().also { settle(it) }
        assertFalse(activity.isFinishing)
        // A fresh SimulatedRobot has positionStatus 0 and goalAuto true, which show as "Position
        // settled" and a ticked box.
        assertEquals("Position settled", activity.text(R.id.current_status))
        assertTrue(activity.findViewById<CheckBox>(R.id.goal_auto).isChecked)

        activity.findViewById<TextView>(R.id.reset_map_btn).performClick()
        settle(activity)
        // ResetGpsMap sets the device's status to 1, which the screen shows as not settled.
        assertEquals(1.toByte(), robot.positionStatus)
        assertEquals("Position not settled", activity.text(R.id.current_status))

        activity.findViewById<TextView>(R.id.gps_return).performClick()
        // Only the save sends the flags: gpsReturn turns true, and goalAuto keeps the true it had
        // on the fresh device.
        activity.findViewById<TextView>(R.id.save_btn).performClick()
        settle(activity)
        assertTrue(robot.gpsReturn && robot.goalAuto)
        assertEquals("Settings saved", message())
    }

    @Test
    fun goalOffShowsTheInfoImageOfTheProgramFamily() {
        bluetoothOn()
        // Program 40 is in the 4.0 family and 7 is not; %02d keeps their addresses apart as
        // ...45:40 and ...45:07.
        for ((programId, image) in listOf(40 to R.drawable.gps_return_40, 7 to R.drawable.ic_gps_return)) {
            val address = "00:11:22:33:45:%02d".format(programId)
            SimulatedRobot.at(address).goalAuto = false
            open(address, programId)
            val drawable = dialog.findViewById<ImageView>(R.id.image).drawable
            assertEquals(image, shadowOf(drawable).createdFromResId)
        }
    }

    @Test
    fun refusedWritesAndSilentRobotsShowTheirDialogs() {
        bluetoothOn()
        // A refusing device answers with okRep 0 and keeps its flags, so gpsReturn stays false.
        val robot = SimulatedRobot.at("00:11:22:33:45:02").apply { refusesWrites = true }
        val activity = open(robot.address)
        activity.findViewById<TextView>(R.id.gps_return).performClick()
        activity.findViewById<TextView>(R.id.save_btn).performClick()
        settle(activity)
        assertEquals("The settings could not be saved. Do you want to retry?", message())
        assertFalse(robot.gpsReturn)

        // A silent device answers no command, not even the first read.
        SimulatedRobot.at("00:11:22:33:45:03").silent = true
        open("00:11:22:33:45:03")
        assertEquals("This robot does not support this function", message())
    }

    @Test
    fun everyConnectionStateShows() {
        // Bluetooth is still off here. programId 1000 closes the screen, a malformed address is
        // reported, and a valid address fails because RobotClient.connect throws IOException.
        assertTrue(open("00:11:22:33:45:04", 1000).isFinishing)
        open("not an address")
        assertEquals("Invalid Bluetooth address", message())
        open("00:11:22:33:45:04")
        assertEquals("Cannot communicate with the device", message())

        bluetoothOn()
        open("00:11:22:33:45:04")
        // dropLink runs each open client's linkLost, which closes the client and calls the
        // screen's onLinkLost.
        SimulatedRobot.at("00:11:22:33:45:04").dropLink()
        idle()
        assertEquals("Device disconnected", message())
    }
}
