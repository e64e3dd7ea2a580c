/*
 * connect fails only when the adapter is missing or off; any address, even a malformed one, yields
 * a client.
 */
package it.valsavik.ambrogiolibrary.bluetooth

import android.bluetooth.BluetoothManager
import android.content.Context
import com.zcsgroup.idealab.commons.definitions.protocols.ProtocolObj
import java.io.IOException

/**
 * Stand-in for the maker's Bluetooth robot client. While the phone's Bluetooth adapter is on it
 * reaches the simulated robot (SimulatedRobot) of the address; onLinkLost is called when the
 * robot drops the link.
 */
class RobotClient private constructor(val robot: SimulatedRobot, private val onLinkLost: () -> Unit) {

    var communicationChannel: CommunicationChannel? = CommunicationChannel(robot)
        private set

    val name get() = robot.name

    fun close() {
        communicationChannel = null
        robot.clients -= this
    }

    internal fun linkLost() {
        close()
        onLinkLost()
    }

    companion object {
        @Throws(IOException::class)
        fun connect(context: Context, address: String, onLinkLost: () -> Unit): RobotClient {
            val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            if (adapter?.isEnabled != true) throw IOException("Bluetooth is off")
            return RobotClient(SimulatedRobot.at(address), onLinkLost).also { it.robot.clients += it }
        }
    }
}

/** Stand-in for the maker's channel to a connected robot. */
class CommunicationChannel(private val robot: SimulatedRobot) {
    /** Seconds to wait for each answer. */
    var timeout = 2.0

    /** Sends the command up to retry times, until the robot answers; null when it never does. */
    fun command(cmd: ProtocolObj.ProtocolCommand, retry: Int): ProtocolObj.ProtocolCommand? {
        // A retry of 0 or less still sends the command once.
        repeat(maxOf(retry, 1)) { robot.answer(cmd)?.let { return it } }
        return null
    }
}
