/*
 * Adds goal-on-exit settings to the robot link. On connect it reads the two flags and then the
 * position status, while setGoalPosition and resetGpsMap act on the robot. Each exchange runs on
 * an IO coroutine and reports with postValue; the UNKNOWN and PROCESSING markers are set directly
 * first, so those callers must be on the main thread.
 */
package it.valsavik.ambrogiolibrarytest.arch.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4.Backend
import it.valsavik.ambrogiolibrary.ktx.PositionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Reads and sets how the robot leaves and returns to its base: goal on exit and GPS return. */
class SetGoalOnExitViewModel(application: Application) : BaseClientViewModel(application) {

    enum class CommandStatus {
        SUCCESS, PROCESSING, ERROR
    }

    val positionStatus = MutableLiveData<PositionStatus>()
    val commandStatus = MutableLiveData<CommandStatus>()

    /** The flags as last read from, or written to, the robot. */
    var goalAuto = false
        private set
    var gpsReturn = false
        private set

    override fun onDeviceConnected(name: String, address: String) {
        super.onDeviceConnected(name, address)
        positionStatus.value = PositionStatus.UNKNOWN
        viewModelScope.launch(Dispatchers.IO) {
            val settings = command(Backend.GetGoalOnExit()) as? Backend.GetGoalOnExit
            // No usable reply gives NOT_SUPPORTED, keeps the flags as they were and skips the
            // status read.
            if (settings == null) {
                positionStatus.postValue(PositionStatus.NOT_SUPPORTED)
            } else {
                goalAuto = settings.goalAutoRep
                gpsReturn = settings.gpsReturnRep
                readPositionStatus()
            }
        }
    }

    private fun readPositionStatus() {
        val reply = command(Backend.GetPositionStatus()) as? Backend.GetPositionStatus
        // Worked cases: no reply gives NOT_SUPPORTED, 0 gives POSITION_SETTLED, 1 gives
        // MAP_NOT_INITIALIZES, and any other value, such as 2, gives POSITION_NOT_SETTLED.
        positionStatus.postValue(when (reply?.statusRep?.toInt()) {
            null -> PositionStatus.NOT_SUPPORTED
            0 -> PositionStatus.POSITION_SETTLED
            1 -> PositionStatus.MAP_NOT_INITIALIZES
            else -> PositionStatus.POSITION_NOT_SETTLED
        })
    }

    fun setGoalPosition(goal: Boolean, gps: Boolean) {
        commandStatus.value = CommandStatus.PROCESSING
        viewModelScope.launch(Dispatchers.IO) {
            val reply = command(Backend.SetGoalOnExit(goal, gps)) as? Backend.SetGoalOnExit
            // Only an okRep whose positive value is 0xFF counts as success. The flags change only
            // then, so after ERROR they still hold the last values read or written.
            if (reply?.okRep?.toPositiveInt() == 0xFF) {
                goalAuto = goal
                gpsReturn = gps
                commandStatus.postValue(CommandStatus.SUCCESS)
            } else {
                commandStatus.postValue(CommandStatus.ERROR)
            }
        }
    }

    fun resetGpsMap() {
        positionStatus.value = PositionStatus.UNKNOWN
        viewModelScope.launch(Dispatchers.IO) {
            // The reset's reply is ignored; the status read that follows reports its effect.
            command(Backend.ResetGpsMap())
            readPositionStatus()
        }
    }
}
