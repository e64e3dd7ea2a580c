/*
 * Reply fields default to 0, false, null or empty, so a request's own okRep of 0 never means a
 * taken write.
 */
package com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4

import com.zcsgroup.idealab.commons.definitions.protocols.ProtocolObj.ProtocolCommand
import java.nio.ByteBuffer

/**
 * Stand-in for the maker's backend commands of the 4000 robots. okRep is 0xFF when the robot took
 * a write.
 */
class Backend {
    class GetMotorInfo(val id: Short, val codeRep: Short = 0, val serialRep: ByteBuffer? = null) : ProtocolCommand()
    class SetMotorCode(val id: Short, val code: Short, val okRep: Byte = 0) : ProtocolCommand()

    class GetGoalOnExit(val goalAutoRep: Boolean = false, val gpsReturnRep: Boolean = false) : ProtocolCommand()
    class SetGoalOnExit(val goalAuto: Boolean, val gpsReturn: Boolean, val okRep: Byte = 0) : ProtocolCommand()
    class ResetGpsMap : ProtocolCommand()

    /** statusRep: 0 position settled, 1 map not initialised, 2 position not settled. */
    class GetPositionStatus(val statusRep: Byte = 0) : ProtocolCommand()

    /** The friends an Amico device has logged: their address, the number in their name, and when (robot seconds). */
    class GetFriends(val friendsRep: List<Friend> = emptyList()) : ProtocolCommand()
    class Friend(val btAddress: String, val number: Int, val date: Long)
}
