/*
 * Runs a Bluetooth LE scan for devices whose advertised name contains "Amico" and publishes them
 * as LiveData. scan() clears the list, starts the platform scanner on the main handler and
 * schedules stopScan 15 s later. Each matching ScanResult either adds a Tag or updates the level
 * and RSSI of the Tag with the same address. The friends list and availableFriends hold the same
 * list object, and scanStatus goes from NONE to SCANNING to DONE.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.valsavik.ambrogiolibrarytest.R

class AmicoBleScanner(val adapter: BluetoothAdapter) {
    /**
     * This enum is going to hold the scanning status of the application
     */
    enum class FriendScanStatus{
        SCANNING,
        STOPPED,
        NONE,
        DONE
    }

    private val _scanStatus = MutableLiveData<FriendScanStatus>()
    /**
     * Observable live data to get all changes of {@link FriendScanStatus}
     */
    val scanStatus : LiveData<FriendScanStatus> = _scanStatus

    /**
     * Backing list for availableFriends; entries are matched by btAddress, so a device that
     * advertises many times appears only once.
     */
    private var friends : MutableList<Tag> = mutableListOf()

    /**
     * Bound to the main looper, so starting the scan, the timeout and the status changes all run
     * on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val stopRunnable = Runnable { stopScan() }

    init {
        _scanStatus.value = FriendScanStatus.NONE
    }

    /**
     * This live-data will hold all available friends found with bluetooth scanning
     */
    val availableFriends = MutableLiveData<List<Tag>>()

    init {
        availableFriends.value = friends
    }

    val scanCb  = object: ScanCallback(){
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            if(result == null) return

            if((result.device?.name != null) && result.device.name.contains("Amico")) {
                // The lookup is by address, so repeated advertisements update the existing Tag
                // instead of adding a duplicate.
                var tag = friends.firstOrNull { it.btAddress == result.device.address }
                if(tag == null) {
                    var name = 0
                    try {
                        // The text after the "Amico" prefix is parsed as an integer, so "Amico7"
                        // gives 7; a non-numeric suffix throws and leaves 0.
                        name = result.device.name?.removePrefix("Amico")?.toInt() ?: name
                    }
                    catch (ex : Exception) {}
                    tag = Tag(
                        result.device.address,
                        "",
                        0,
                        R.drawable.turtle, name, result.rssi, null
                    )
                    friends.add(tag)
                } else {
                    try{
                        // If parsing fails here, the exception also skips the rssi update, so the
                        // tag keeps its previous values.
                        tag.batteryLevel = result.device.name.removePrefix("Amico").toInt()
                        tag.rssi = result.rssi
                    }
                    catch (ex: Exception) {ex.printStackTrace()}
                }
                // Uses postValue rather than setValue because scan callbacks may arrive off the
                // main thread; the same list instance is posted each time.
                availableFriends.postValue(friends)
            }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
        }
    }

    private val oldScanCb =
        BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        }

    /**
     * Starts scanning for bluetooth Ble objects; the scan is stopped after 15 seconds
     */
    fun scan() {
        // setValue requires the main thread, so scan() must be called from it.
        friends.clear()
        availableFriends.value = friends
        handler.post {
            _scanStatus.postValue(FriendScanStatus.SCANNING)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val filters = friends.map {
                    ScanFilter.Builder().setDeviceAddress(it.btAddress.uppercase()).build()
                }
                val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build()
                adapter.getBluetoothLeScanner()?.startScan(filters, settings, scanCb)
            } else {
                adapter.startLeScan(oldScanCb)
            }

            // The scan stops 15000 ms (15 s) after it starts, and stopScan then reports DONE. A
            // timeout still pending from an earlier scan is dropped first.
            handler.removeCallbacks(stopRunnable)
            handler.postDelayed(stopRunnable, 15000)
        }
    }

    private fun _stopScan() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter.getBluetoothLeScanner()?.stopScan(scanCb)
        } else {
            adapter.stopLeScan(oldScanCb)
        }
    }

    fun stopScan() {
        handler.removeCallbacks(stopRunnable)
        _stopScan()
        // Removing the pending timeout first means a manual stop does not lead to a second stop 15
        // s later.
        _scanStatus.postValue(FriendScanStatus.DONE)
    }
}
