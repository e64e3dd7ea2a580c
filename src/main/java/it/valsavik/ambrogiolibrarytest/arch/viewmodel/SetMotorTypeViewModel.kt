/*
 * Reads and writes the motor types of a robot's two wheels through blocking commands on the IO
 * dispatcher, and publishes the results through LiveData. When a device connects, both wheels are
 * read. Each reported code is looked up in the motor repository, given its serial and posted to
 * the left or right LiveData. A write posts PROCESSING and sends SetMotorCode; if the board
 * acknowledges, it restarts the board, rereads that wheel, stores an event and posts SUCCESS, and
 * otherwise posts ERROR.
 */
package it.valsavik.ambrogiolibrarytest.arch.viewmodel

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.common.protocols.Boot
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.common.protocols.Protocol
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4.Backend
import it.valsavik.ambrogiolibrary.robots.MotorRepository
import it.valsavik.ambrogiolibrary.robots.MotorType
import it.valsavik.ambrogiolibrarytest.AmbrogioServiceApplication
import it.valsavik.ambrogiolibrarytest.arch.dao.CRUD
import it.valsavik.ambrogiolibrarytest.arch.repo.EventsRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.GarageRepository
import it.valsavik.ambrogiolibrarytest.bindmodels.BREventViewModel
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Masks off sign extension, so the byte -1 becomes 255 instead of -1.
 */
fun Byte.toPositiveInt() = toInt() and 0xFF

class SetMotorTypeViewModel(
    application: AmbrogioServiceApplication,
    val garageRepository: GarageRepository,
    val motorRepository: MotorRepository,
    val eventRepository: EventsRepository
) :
    BaseClientViewModel(application) {

    enum class CommandStatus {
        IDLE, PROCESSING, SUCCESS, ERROR
    }

    /**
     * Ids 1 and 2 double as wheel indices in readMotor and saveEvent: 1 is left and 2 is right.
     */
    val wheelMotorIds = intArrayOf(1, 2)

    val leftWheelMotor = MutableLiveData<MotorType>()
    val rightWheelMotor = MutableLiveData<MotorType>()
    /**
     * Starts as IDLE; writeMotorCode moves it to PROCESSING and then to SUCCESS or ERROR, and
     * nothing here resets it to IDLE.
     */
    val commandStatus = MutableLiveData<CommandStatus>()

    init {
        commandStatus.value = CommandStatus.IDLE
    }

    val resources = application.resources

    override fun onDeviceConnected(name: String, address: String) {
        super.onDeviceConnected(name, address)
        readWheelMotors()
    }


    // Reads the motor info of each given wheel and publishes it to the matching LiveData
    fun readMotor(motorIds: IntArray) {
        for (id in motorIds) {
            // A reply that is not GetMotorInfo becomes null and the wheel is skipped, so its
            // LiveData keeps its old value.
            val motorResponse = command(Backend.GetMotorInfo(id.toShort())) as? Backend.GetMotorInfo
            motorResponse?.run{
                // An unknown code gives a null motor, which is still posted and clears that wheel;
                // a known one gets the serial written onto the repository's instance.
                val motor = findMotor(motorResponse.codeRep)
                motor?.run {
                    motorResponse.serialRep?.run {
                        motor.serial = String(motorResponse.serialRep.array())
                    }
                }
                // Ids other than 1 and 2 are read but never published.
                when (id) {
                    1 -> leftWheelMotor.postValue(motor)
                    2 -> rightWheelMotor.postValue(motor)
                }
            }

        }
    }


    fun readWheelMotors() {
        viewModelScope.launch(Dispatchers.IO) {
            readMotor(wheelMotorIds)
        }
    }

    internal fun writeMotorCode(wheelIndex: Int, motorCode: Short) {
        // Posted before the coroutine starts, so observers see PROCESSING before any command is
        // sent.
        commandStatus.postValue(CommandStatus.PROCESSING)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = command(Backend.SetMotorCode(wheelIndex.toShort(), motorCode)) as? Backend.SetMotorCode
                response?.run{
                    // Compared unsigned, so only the byte 0xFF (signed -1) counts as success.
                    if (okRep.toPositiveInt() == 0xFF) {
                        // Restart the board, then read back the written motor
                        poll()
                        reset()
                        // Blocks the IO thread for two seconds after reset before the run command
                        // is sent.
                        SystemClock.sleep(2000)
                        run()
                        readMotor(intArrayOf(wheelIndex))
                        saveEvent(wheelIndex,motorCode)
                        commandStatus.postValue(CommandStatus.SUCCESS)
                    } else {
                        commandStatus.postValue(CommandStatus.ERROR)
                    }
                }?: run{
                    commandStatus.postValue(CommandStatus.ERROR)
                }
            } catch (e:Exception) {
                commandStatus.postValue(CommandStatus.ERROR)
                e.printStackTrace()
            }

        }
    }

    fun saveEvent(index:Int,code: Short) {
        // Nothing is saved when no robot matches mBtAddress or the code is unknown, and the
        // callbacks ignore the outcome.
        garageRepository.getRobotByBtAddress(mBtAddress)?.let { robot ->
            motorRepository.getMotorByCode(code)?.run {
                val event = BREventViewModel(resources)
                event.eventDate = Date().time
                // Any index other than 1 is recorded as the right wheel.
                event.eventType = if (index == 1)
                    "set_left_motortype" else "set_right_motortype"
                event.eventNotes = name
                eventRepository.saveNewEvent(object :CRUD.LoaderCallbacks<Any,Any>{
                    override fun onSuccess(data: Any) {

                    }

                    override fun onError(error: Any) {

                    }

                },robot,event)
            }
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun poll() {
        command(Protocol.Poll())
    }


    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun reset() {
        command(Boot.Reset())
    }


    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun run() {
       command(Boot.Run())
    }



    fun findMotor(motorCode: Short): MotorType? {
        return motorRepository.getMotorByCode(motorCode)
    }

    fun writeLeftWheelMotor(motorCode: Int) {
        // Both sides are compared as Short, so 300 matches a stored code of 300; a null current
        // motor never matches, so the write goes ahead.
        if (leftWheelMotor.value?.motorCode == motorCode.toShort()) {
            return
        }
        writeMotorCode(1, motorCode.toShort())
    }

    fun writeRightWheelMotor(motorCode: Int) {
        if (rightWheelMotor.value?.motorCode == motorCode.toShort()) {
            return
        }
        writeMotorCode(2, motorCode.toShort())
    }

    protected fun getClientTimeout(): Double {
        // Stays 0.0 when there is no client or channel.
        var timeout = 0.0
        mClient?.communicationChannel?.let {
            timeout = it.timeout
        }
        return timeout
    }

    protected fun setClientTimeout(timeout: Double) {
        mClient?.communicationChannel?.let {
            it.timeout = timeout
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the device connection when the ViewModel is cleared.
        disconnect()
    }
}
