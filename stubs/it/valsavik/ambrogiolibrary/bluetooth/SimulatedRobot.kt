/*
 * Devices are shared per address, keyed in upper case, and keep their state for the whole process.
 */
package it.valsavik.ambrogiolibrary.bluetooth

import com.zcsgroup.idealab.commons.definitions.protocols.ProtocolObj
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4.Backend
import java.nio.ByteBuffer

/**
 * Device stand-in: the robot (or Amico tag) at one Bluetooth address. It keeps its own state and
 * answers each protocol command from it, as its firmware would.
 */
class SimulatedRobot private constructor(val address: String) {
    val name = "Ambrogio $address"

    /** Motor code by wheel id: 1 left, 2 right. */
    val motorCodes = shortArrayOf(0, 1, 1)
    var goalAuto = true
    var gpsReturn = false

    /** 0 position settled, 1 map not initialised, 2 position not settled. */
    var positionStatus: Byte = 0

    /** The friends this device has logged. */
    val friends = mutableListOf<Backend.Friend>()

    /** A robot that answers nothing. */
    var silent = false

    /** A robot that refuses every write. */
    var refusesWrites = false

    internal val clients = mutableListOf<RobotClient>()

    /**
     * Iterates a copy because linkLost removes the client from clients.
     */
    fun dropLink() = clients.toList().forEach { it.linkLost() }

    fun answer(cmd: ProtocolObj.ProtocolCommand): ProtocolObj.ProtocolCommand? {
        if (silent) return null
        val ok = (if (refusesWrites) 0 else 0xFF).toByte()
        return when (cmd) {
            is Backend.GetMotorInfo ->
                Backend.GetMotorInfo(cmd.id, motorCodes[cmd.id.toInt()], ByteBuffer.wrap("M${cmd.id}-$address".toByteArray()))
            is Backend.SetMotorCode -> {
                if (!refusesWrites) motorCodes[cmd.id.toInt()] = cmd.code
                Backend.SetMotorCode(cmd.id, cmd.code, ok)
            }
            is Backend.GetGoalOnExit -> Backend.GetGoalOnExit(goalAuto, gpsReturn)
            is Backend.SetGoalOnExit -> {
                if (!refusesWrites) {
                    goalAuto = cmd.goalAuto
                    gpsReturn = cmd.gpsReturn
                }
                Backend.SetGoalOnExit(cmd.goalAuto, cmd.gpsReturn, ok)
            }
            is Backend.ResetGpsMap -> cmd.also { positionStatus = 1 }
            is Backend.GetPositionStatus -> Backend.GetPositionStatus(positionStatus)
            is Backend.GetFriends -> Backend.GetFriends(friends.toList())
            // Poll, Reset and Run are acknowledged as they are.
            else -> cmd
        }
    }

    companion object {
        private val robots = HashMap<String, SimulatedRobot>()

        fun at(address: String) = synchronized(robots) {
            robots.getOrPut(address.uppercase()) { SimulatedRobot(address.uppercase()) }
        }
    }
}
