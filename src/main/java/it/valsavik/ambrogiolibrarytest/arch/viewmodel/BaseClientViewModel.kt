/*
 * Keeps one RobotClient per view model and reports each connection step through connectionStatus.
 * connectWith drives the sequence, subclasses react in onDeviceConnected, command sends protocol
 * commands over the client's channel, and disconnect closes the client.
 */
package it.valsavik.ambrogiolibrarytest.arch.viewmodel

import android.app.Application
import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zcsgroup.idealab.commons.definitions.protocols.ProtocolObj
import it.valsavik.ambrogiolibrary.bluetooth.RobotClient
import java.io.IOException

/**
 * The link to one robot. connectionStatus: 1 connecting, 2 connected, 0 disconnected, -1 connection
 * error, 3 the device dropped the link, -2 invalid Bluetooth address.
 */
open class BaseClientViewModel(application: Application) : AndroidViewModel(application) {

    protected var mClient: RobotClient? = null
    protected var mBtAddress: String? = null

    val connectionStatus = MutableLiveData<Int>()

    /**
     * Must run on the main thread, as it sets LiveData.value; an earlier client is closed first,
     * which reports 0 before this attempt's 1.
     */
    fun connectWith(address: String) {
        disconnect()
        // The address is kept even when invalid, so retryConnection then reports -2 again.
        mBtAddress = address
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            connectionStatus.value = -2
            return
        }
        connectionStatus.value = 1
        val client = try {
            // The drop callback sets 3 through postValue, which works from any thread.
            RobotClient.connect(getApplication(), address) { connectionStatus.postValue(3) }
        } catch (e: IOException) {
            connectionStatus.value = -1
            return
        }
        // mClient is set before onDeviceConnected, so commands that a subclass sends from there
        // find a channel.
        mClient = client
        connectionStatus.value = 2
        onDeviceConnected(client.name, address)
    }

    fun retryConnection() {
        mBtAddress?.let { connectWith(it) }
    }

    open fun onDeviceConnected(name: String, address: String) {
    }

    fun disconnectClient() = disconnect()

    fun disconnect() {
        mClient?.close() ?: return
        mClient = null
        connectionStatus.value = 0
    }

    /**
     * Defaults to 5 retries.
     */
    protected fun command(cmd: ProtocolObj.ProtocolCommand) = command(cmd, 5)

    protected fun command(cmd: ProtocolObj.ProtocolCommand, retry: Int): ProtocolObj.ProtocolCommand? {
        var response: ProtocolObj.ProtocolCommand? = null
        // With no client or channel this returns null, which writeMotorCode reports as ERROR and
        // readMotor skips.
        mClient?.communicationChannel?.let {
            response = it.command(cmd, retry)
        }
        return response
    }
}
